package com.solrelin.qingke.bean;

import org.json.JSONArray;

/**
 * One category of the circle (轻客圈): id, title, system name and its banner ads.
 */
public class CateBean {

	private int cateId;
	private String cateTitle;
	private JSONArray avdlist = new JSONArray();
	private String systemname;

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public String getCateTitle() {
		return cateTitle;
	}

	public void setCateTitle(String cateTitle) {
		this.cateTitle = cateTitle;
	}

	/**
	 * Never null: a category without an ad list has an empty one.
	 */
	public JSONArray getAvdlist() {
		return avdlist;
	}

	public void setAvdlist(JSONArray avdlist) {
		this.avdlist = avdlist == null ? new JSONArray() : avdlist;
	}

	public String getSystemname() {
		return systemname;
	}

	public void setSystemname(String systemname) {
		this.systemname = systemname;
	}
}
