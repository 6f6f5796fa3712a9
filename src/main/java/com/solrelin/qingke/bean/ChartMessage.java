/*
 * Mutable holder for one message: its text, sender name and image, plus int fields for voice
 * length, flags and message type, and a long time value. No setter checks its input.
 */
package com.solrelin.qingke.bean;

public class ChartMessage {
    private String usermessage;//用户发送的消息
    private String username;//用户名
    private String userimg;
    /**
     * uservoiceTime and the int flag fields below all start at 0 on a new instance, so an unset
     * flag reads the same as one explicitly set to 0.
     */
    private int uservoiceTime;
    private int userisCome;//判读是否是发出的消息
    private int userisNew;//判读是否是新消息
    /**
     * Kept as a long rather than a String, unlike the time fields of the other holders here, so
     * any formatting into text is left to the caller.
     */
    private long  usertime;
    private int usermessagetype;
    private int istime;

    public int getUsermessagetype() {
        return usermessagetype;
    }

    public void setUsermessagetype(int usermessagetype) {
        this.usermessagetype = usermessagetype;
    }

    public String getUserimg() {
        return userimg;
    }

    public void setUserimg(String userimg) {
        this.userimg = userimg;
    }

    public String getUsermessage() {
        return usermessage;
    }

    public void setUsermessage(String usermessage) {
        this.usermessage = usermessage;
    }

    public int getUservoiceTime() {
        return uservoiceTime;
    }

    public void setUservoiceTime(int uservoiceTime) {
        this.uservoiceTime = uservoiceTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUserisCome() {
        return userisCome;
    }

    public void setUserisCome(int userisCome) {
        this.userisCome = userisCome;
    }

    public int getUserisNew() {
        return userisNew;
    }

    public void setUserisNew(int userisNew) {
        this.userisNew = userisNew;
    }

    public long getUsertime() {
        return usertime;
    }

    public void setUsertime(long usertime) {
        this.usertime = usertime;
    }

    public int getIstime() {
        return istime;
    }

    public void setIstime(int istime) {
        this.istime = istime;
    }
}
