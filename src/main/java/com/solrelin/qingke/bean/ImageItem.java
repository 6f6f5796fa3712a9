package com.solrelin.qingke.bean;

import java.io.Serializable;

/**
 * One picked picture of a post: the full path of the local image file.
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String thumbnailPath;

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
