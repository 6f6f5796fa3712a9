/*
 * Plain mutable holder with no logic: every field is reached only through a getter and setter
 * pair, and nothing is checked or copied on the way in or out.
 */
package com.solrelin.qingke.bean;

import java.util.ArrayList;
import java.util.List;

public class AccounsMain {
    private String mainbgUrl;
    private String maintitle;
    /**
     * Starts as an empty ArrayList, so getMainlist returns a non-null list until setMainlist
     * replaces it. The setter stores the caller's list reference itself, so later changes made
     * through either reference are seen by both.
     */
    private List<AccounsContent> mainlist = new ArrayList<>();
    private int isCome;
    private String maintype;
    private String time;
    private String content;
    public String getMaintitle() {
        return maintitle;
    }
    public void setMaintitle(String maintitle) {
        this.maintitle = maintitle;
    }
    public String getMainbgUrl() {
        return mainbgUrl;
    }
    public void setMainbgUrl(String mainbgUrl) {
        this.mainbgUrl = mainbgUrl;
    }
    public List<AccounsContent> getMainlist() {
        return mainlist;
    }
    public void setMainlist(List<AccounsContent> mainlist) {
        this.mainlist = mainlist;
    }
    public int getIsCome() {
        return isCome;
    }
    public void setIsCome(int isCome) {
        this.isCome = isCome;
    }

    public String getMaintype() {
        return maintype;
    }

    public void setMaintype(String maintype) {
        this.maintype = maintype;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
