/*
 * Plain serializable data holder for one tag: an id, a title, a checked flag, and resource ids for
 * a background and for left and right drawables. It has no logic beyond getters and setters, so
 * any field that is never set keeps its Java default.
 */
package com.solrelin.qingke.tagview;

import java.io.Serializable;

public class Tag implements Serializable{

	/**
	 * Fixed so that serialized tags still read back while the field layout stays the same.
	 */
	private static final long serialVersionUID = 2684657309332033242L;
	
	private int id;
	private String title;
	
	private boolean isChecked;
	
	/**
	 * Holds a resource id, and stays 0 until a setter gives it a value.
	 */
	private int backgroundResId;
	
	private int leftDrawableResId;
	private int rightDrawableResId;

	/**
	 * Leaves id and resource ids at 0, title null and checked false.
	 */
	public Tag() {
		super();
	}
	

	public Tag(int id, String title) {
		super();
		this.id = id;
		this.title = title;
	}


	public int getBackgroundResId() {
		return backgroundResId;
	}

	public int getId() {
		return id;
	}

	public int getLeftDrawableResId() {
		return leftDrawableResId;
	}

	public int getRightDrawableResId() {
		return rightDrawableResId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLeftDrawableResId(int leftDrawabelResId) {
		this.leftDrawableResId = leftDrawabelResId;
	}

	public void setRightDrawableResId(int rightDrawableResId) {
		this.rightDrawableResId = rightDrawableResId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
