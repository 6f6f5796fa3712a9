/*
 * Plain mutable holder of one message's fields, written and read through getters and setters with
 * no checks. Every field starts as null, 0 or 0.0, except itemlist, which starts as an empty list.
 */
package com.solrelin.qingke.bean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat message (text, picture, notice or public-account article) as shown in a chat and kept in the local store.
 * fuid is always me and tuid the other party; userisCome 0 = mine, 1 = the other user, 3 = public account / notice.
 */
public class MessageList {

	private String msgid;
	private String channel;
	/**
	 * Because fuid is always the local user, which side sent a message is read from userisCome,
	 * not from fuid or tuid.
	 */
	private long fuid;
	private long tuid;
	private String type;
	private String msg;
	private String link;
	private String url;
	private long addtime;
	private int read;
	private double needMoney;
	private double payMoneyTime;
	/**
	 * The class comment defines the values 0, 1 and 3; the setter accepts any int.
	 */
	private int userisCome;
	private String userUrl;
	private int siTime;
	private String onepic;
	private String onetitle;
	private String onelink;
	/** the further articles of a multi-article card */
	private List<JSONObject> itemlist = new ArrayList<JSONObject>();

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public long getFuid() {
		return fuid;
	}

	public void setFuid(long fuid) {
		this.fuid = fuid;
	}

	public long getTuid() {
		return tuid;
	}

	public void setTuid(long tuid) {
		this.tuid = tuid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public double getNeedMoney() {
		return needMoney;
	}

	public void setNeedMoney(double needMoney) {
		this.needMoney = needMoney;
	}

	public double getPayMoneyTime() {
		return payMoneyTime;
	}

	public void setPayMoneyTime(double payMoneyTime) {
		this.payMoneyTime = payMoneyTime;
	}

	public int getUserisCome() {
		return userisCome;
	}

	public void setUserisCome(int userisCome) {
		this.userisCome = userisCome;
	}

	public String getUserUrl() {
		return userUrl;
	}

	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}

	public int getSiTime() {
		return siTime;
	}

	public void setSiTime(int siTime) {
		this.siTime = siTime;
	}

	public String getOnepic() {
		return onepic;
	}

	public void setOnepic(String onepic) {
		this.onepic = onepic;
	}

	public String getOnetitle() {
		return onetitle;
	}

	public void setOnetitle(String onetitle) {
		this.onetitle = onetitle;
	}

	public String getOnelink() {
		return onelink;
	}

	public void setOnelink(String onelink) {
		this.onelink = onelink;
	}

	/**
	 * Returns the list itself, not a copy, so adding to it changes this message;
	 * PublicAccounsContentAdapter reads its entries by the keys title, pic and link.
	 */
	public List<JSONObject> getItemlist() {
		return itemlist;
	}

	/**
	 * Replaces the default empty list; a null argument is stored as is, and getItemlist then
	 * returns null.
	 */
	public void setItemlist(List<JSONObject> itemlist) {
		this.itemlist = itemlist;
	}
}
