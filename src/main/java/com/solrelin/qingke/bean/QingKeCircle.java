/*
 * Mutable holder of seven String fields and one int id, with a getter and setter for each and no
 * checks on the values.
 */
package com.solrelin.qingke.bean;

public class QingKeCircle {
    private String userFace;
    private String userNick;
    private String userTime;
    private String userPath;
    private String userContent;
    /**
     * userLove, like userTime, is kept as a String, so any numeric or date handling happens
     * outside this class.
     */
    private String userLove;
    private String userLocation;
    /**
     * userId is a primitive int, so unlike the String fields it cannot be null and reads 0 until
     * setUserId is called.
     */
    private int userId;

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        this.userFace = userFace;
    }

    public String getUserTime() {
        return userTime;
    }

    public void setUserTime(String userTime) {
        this.userTime = userTime;
    }

    public String getUserPath() {
        return userPath;
    }

    public void setUserPath(String userPath) {
        this.userPath = userPath;
    }

    public String getUserContent() {
        return userContent;
    }

    public void setUserContent(String userContent) {
        this.userContent = userContent;
    }

    public String getUserLove() {
        return userLove;
    }

    public void setUserLove(String userLove) {
        this.userLove = userLove;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
