/*
 * Mutable holder for one selectable option: name, description, icon, a checked flag and three
 * click-related strings. The four-argument constructor fills only the first four, and toString
 * prints those same four.
 */
package com.solrelin.qingke.bean;

public class WithdrawalBean {
    private String tpName;
    private String tpDesc;
    private boolean isChecked;
    private String icon;

    private String clickType;
    private String clickUrl;
    private String getmoneytype;

    /**
     * Leaves every String null and isChecked false, for callers that fill the fields through
     * setters.
     */
    public WithdrawalBean() {
    }

    public WithdrawalBean(String tpName, String tpDesc, boolean isChecked, String icon) {
        this.tpName = tpName;
        this.tpDesc = tpDesc;
        this.isChecked = isChecked;
        this.icon = icon;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getClickType() {
        return clickType;
    }

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    public String getGetmoneytype() {
        return getmoneytype;
    }

    public void setGetmoneytype(String getmoneytype) {
        this.getmoneytype = getmoneytype;
    }

    public String getTpName() {
        return tpName;
    }

    public void setTpName(String tpName) {
        this.tpName = tpName;
    }

    public String getTpDesc() {
        return tpDesc;
    }

    public void setTpDesc(String tpDesc) {
        this.tpDesc = tpDesc;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        // clickType, clickUrl and getmoneytype are left out, so two beans that differ only in
        // those print the same. Null fields print as the text null.
        return "WithdrawalBean{" +
                "tpName='" + tpName + '\'' +
                ", tpDesc='" + tpDesc + '\'' +
                ", isChecked=" + isChecked +
                ", icon='" + icon + '\'' +
                '}';
    }

}
