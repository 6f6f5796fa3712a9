// Stand-in for the Umeng social SDK's SHARE_MEDIA: the share platforms the app names.
package com.umeng.socialize.bean;

/** Share platforms, with the name shown in the share sheet. */
public enum SHARE_MEDIA {
	WEIXIN("微信好友"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ好友"), QZONE("QQ空间");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
