// Stand-in for the Umeng social SDK's BaseShareContent: title, text, link and picture of a share.
package com.umeng.socialize.media;

/** What a share to one platform carries. */
public abstract class BaseShareContent {

	private String title;
	private String targetUrl;
	private String shareContent;
	private UMImage shareImage;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public UMImage getShareImage() {
		return shareImage;
	}
}
