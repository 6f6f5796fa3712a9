// Stand-in for the Umeng social SDK's UMSocialService: there are no platform clients, so
// postShare shows a share sheet for the asked platform (the title, text and link to be shared,
// "分享" and "取消") and tells the listener: 200 (shared) only when the user picks 分享,
// 40000 (cancelled) when the user cancels or closes the sheet. Nothing is sent anywhere.
package com.umeng.socialize.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

/** Shares content to a platform. */
public class UMSocialService {

	/** eCode of a share the user sent. */
	public static final int CODE_SUCCESS = 200;
	/** eCode of a share the user cancelled. */
	public static final int CODE_CANCEL = 40000;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private BaseShareContent shareMedia;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedia = media;
	}

	/** Shows the share sheet for platform; the listener gets the user's answer. */
	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		StringBuilder text = new StringBuilder();
		if (shareMedia != null) {
			append(text, shareMedia.getTitle());
			append(text, shareMedia.getShareContent());
			append(text, shareMedia.getTargetUrl());
			if (shareMedia.getShareImage() != null) {
				append(text, shareMedia.getShareImage().toString());
			}
		}
		final boolean[] answered = { false };
		new AlertDialog.Builder(context).setTitle("分享到" + platform).setMessage(text.toString())
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answered[0] = true;
						complete(listener, platform, CODE_SUCCESS);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answered[0] = true;
						complete(listener, platform, CODE_CANCEL);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (!answered[0]) {
							answered[0] = true;
							complete(listener, platform, CODE_CANCEL);
						}
					}
				}).show();
	}

	private void complete(SocializeListeners.SnsPostListener listener, SHARE_MEDIA platform, int code) {
		if (listener != null) {
			listener.onComplete(platform, code, entity);
		}
	}

	private static void append(StringBuilder sb, String s) {
		if (s != null && s.length() > 0) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(s);
		}
	}
}
