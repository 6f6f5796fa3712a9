/*
 * Mutable holder of text fields, two counters and an int type code, where no getter or setter
 * checks or converts its value.
 */
package com.solrelin.qingke.bean;

public class ChartList {
    /**
     * Two type codes meant for the type field. setType does not check its argument, so any other
     * int is stored as given, and a new instance holds 0, which matches neither constant.
     */
    public final static int MESSAGE_TYPE_NOTICE = 1;
    public final static int MESSAGE_TYPE_CHAT = 2;
    private String chartname;
    private String chartid;
    private String charttime;
    /**
     * charthead is an int and urlhead a String. The class keeps both without linking them, and
     * each reads 0 or null until its setter is called.
     */
    private int charthead;
    private int count;
    private int type;
    private String firstmessage;
    private String urlhead;
    /**
     * istop, like count and type, is a primitive int, so it cannot be null and any int value is
     * accepted unchanged.
     */
    private int istop;

    public String getChartname() {
        return chartname;
    }

    public void setChartname(String chartname) {
        this.chartname = chartname;
    }

    public String getFirstmessage() {
        return firstmessage;
    }

    public void setFirstmessage(String firstmessage) {
        this.firstmessage = firstmessage;
    }

    public int getCharthead() {
        return charthead;
    }

    public void setCharthead(int charthead) {
        this.charthead = charthead;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrlhead() {
        return urlhead;
    }

    public void setUrlhead(String urlhead) {
        this.urlhead = urlhead;
    }

    public int getIstop() {
        return istop;
    }

    public void setIstop(int istop) {
        this.istop = istop;
    }

    public String getChartid() {
        return chartid;
    }

    public void setChartid(String chartid) {
        this.chartid = chartid;
    }

    public String getCharttime() {
        return charttime;
    }

    public void setCharttime(String charttime) {
        this.charttime = charttime;
    }
}
