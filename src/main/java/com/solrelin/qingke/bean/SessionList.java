/*
 * Serializable holder for one session entry, with Long timestamps and user id, String text fields
 * and int flags. Only setHeadimg does any work: it swaps an empty value for a fixed placeholder.
 */
package com.solrelin.qingke.bean;

import java.io.Serializable;

/**
 *       会话列表
 */
public class SessionList  implements Serializable {
    private String channel;//渠道
    private String stype;
    /**
     * The time fields and uid are boxed Long, so they stay null until set, and unboxing an unset
     * one into a long throws NullPointerException.
     */
    private Long addtime;//创建会话
    private Long updatetime;//上次更新会话、并置顶的时间
    private Long upuinfotime;//上次更新对方头像、昵称的时间
    private String lastmsg;//最后一条聊天内容
    private String headimg;//对方头像;
    private String nickname;//对方昵称
    private int rd;//置顶 0不置顶 1置顶
    private Long uid;//对方用户id
    private int newc;
    private int isdel;//是否删除
    private int ispay;//是否付费。0不付费 1已付费

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public Long getAddtime() {
        return addtime;
    }

    public void setAddtime(Long addtime) {
        this.addtime = addtime;
    }

    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }

    public Long getUpuinfotime() {
        return upuinfotime;
    }

    public void setUpuinfotime(Long upuinfotime) {
        this.upuinfotime = upuinfotime;
    }

    public String getLastmsg() {
        return lastmsg;
    }

    public void setLastmsg(String lastmsg) {
        this.lastmsg = lastmsg;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        // An empty string becomes "defaulted", so getHeadimg never returns an empty string once
        // this setter has run. Any other value, including whitespace, is stored as is. A null
        // argument throws NullPointerException at length(), so callers must pass a non-null
        // string.
        if(headimg.length()==0){
            this.headimg ="defaulted";
        }else {
            this.headimg = headimg;
        }
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRd() {
        return rd;
    }

    public void setRd(int rd) {
        this.rd = rd;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public int getNewc() {
        return newc;
    }

    public void setNewc(int newc) {
        this.newc = newc;
    }

    public int getIsdel() {
        return isdel;
    }

    public void setIsdel(int isdel) {
        this.isdel = isdel;
    }

    public int getIspay() {
        return ispay;
    }

    public void setIspay(int ispay) {
        this.ispay = ispay;
    }
}
