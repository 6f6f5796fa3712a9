/*
 * Each public method pairs a share platform with its matching Umeng content class and hands both,
 * with the caller's title, link, text and optional image, to post. post fills that content object,
 * sets it on the UMSocialService held in mController and asks that service to post from the
 * activity given to the constructor. Every share from one instance goes through the same
 * controller, whose media is replaced on each call.
 */
package com.solrelin.cls;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 社交分享：把标题、链接、文字和图片通过友盟分享到微信好友、微信朋友圈、QQ好友和QQ空间。
 */
public class shareAll {
	public UMSocialService mController;
	private Activity activity;

	public shareAll(Activity activity) {
		this.activity = activity;
		// The service is looked up by this descriptor string, once per instance.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	public void shareWeiXinFriend(String title, String url, String content, UMImage img, SocializeListeners.SnsPostListener listener) {
		post(SHARE_MEDIA.WEIXIN, new WeiXinShareContent(), title, url, content, img, listener);
	}

	public void shareWeiXinCircle(String title, String url, String content, UMImage img, SocializeListeners.SnsPostListener listener) {
		post(SHARE_MEDIA.WEIXIN_CIRCLE, new CircleShareContent(), title, url, content, img, listener);
	}

	public void shareQQ(String title, String url, String content, UMImage img, SocializeListeners.SnsPostListener listener) {
		post(SHARE_MEDIA.QQ, new QQShareContent(), title, url, content, img, listener);
	}

	public void shareQzone(String title, String url, String content, UMImage img, SocializeListeners.SnsPostListener listener) {
		post(SHARE_MEDIA.QZONE, new QZoneShareContent(), title, url, content, img, listener);
	}

	/**
	 * 填好该平台的分享内容并发起分享，结果由listener的onComplete返回（eCode 200为成功）。
	 */
	private void post(SHARE_MEDIA platform, BaseShareContent media, String title, String url, String content, UMImage img, SocializeListeners.SnsPostListener listener) {
		media.setTitle(title);
		media.setTargetUrl(url);
		media.setShareContent(content);
		// A null image leaves the content without a picture, so only title, link and text are
		// sent.
		if (img != null) {
			media.setShareImage(img);
		}
		// The content has to be set on the controller first, because postShare itself receives
		// only the activity, platform and listener.
		mController.setShareMedia(media);
		mController.postShare(activity, platform, listener);
	}
}
