/*
 * Configures the YouMi offers wall. It ties server-side point callbacks to the current user id and
 * sets local defaults for the title, points display and notification tips. It then requests five
 * online parameters, and each one overrides its default when it arrives. Overrides arrive
 * asynchronously, so until each one does, the local default holds.
 */
package com.solrelin.global;

import android.content.Context;
import android.graphics.Color;

import com.solrelin.cls.sCommon;

import net.youmi.android.offers.OffersBrowserConfig;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.onlineconfig.OnlineConfigCallBack;

/**
 * 有米设置
 * 
 */
public class YouMiSetting {

	private sCommon so;
	private String TAG = "AAA>>YouMiSetting>>>";
	public static final String TITLE_COLOR = "titleColor";
	public static final String TITLE_TEXT = "titleText";
	public static final String SUCCESS_TIPS = "successTips";
	public static final String POINT_VISIBILITY = "pointsVisbility";
	public static final String DOWNLOAD_TIPS = "downloadTips";

	private Context context;

	public YouMiSetting(Context context) {
		// Only the application context is kept; the sCommon helper below is still built from the
		// context passed in.
		this.context = context.getApplicationContext();
		so = new sCommon(context);
	}

	public void setYouMiAd() {
		/**
		 * 网络回调积分方式以及网络回调开关设置
		 * 
		 * 自定义用户id设为当前用户uid
		 */
		OffersManager.getInstance(context).setCustomUserId("" + so.getUid());
		OffersManager.setUsingServerCallBack(true);
		/**
		 * 信息墙设置
		 * 
		 * 信息墙标题设置
		 * 
		 * 标题背景色
		 * 
		 * 积分显示控制
		 */
		OffersBrowserConfig.setBrowserTitleText("获取更多抽奖机会");
		OffersBrowserConfig.getBrowserTitleText();

		OffersBrowserConfig.getBrowserTitleBackgroundColor();

		OffersBrowserConfig.setPointsLayoutVisibility(true);
		OffersBrowserConfig.isPointsLayoutVisbility();
		/**
		 * 下载提示条是否显示
		 */
		net.youmi.android.AdManager.setIsDownloadTipsDisplayOnNotification(true);
		net.youmi.android.AdManager.isDownloadTipsDisplayOnNotification();

		/**
		 * 安装成功提示条是否显示
		 */
		net.youmi.android.AdManager.setIsInstallationSuccessTipsDisplayOnNotification(true);
		net.youmi.android.AdManager.isInstallationSuccessTipsDisplayOnNotification();

		/**
		 * 获取在线参数
		 */
		setYouMi(TITLE_COLOR);
		setYouMi(TITLE_TEXT);
		setYouMi(SUCCESS_TIPS);
		setYouMi(POINT_VISIBILITY);
		setYouMi(DOWNLOAD_TIPS);
	}

	/**
	 * Requests one online parameter. The callback's key names the parameter it answers, and the
	 * switch applies the value to the matching setting.
	 */
	private void setYouMi(final String key) {
		net.youmi.android.AdManager.getInstance(context).asyncGetOnlineConfig(key, new OnlineConfigCallBack() {

			@Override
			public void onGetOnlineConfigSuccessful(String key, String value) {
				// 获取在线参数成功，按参数名应用到对应设置
				try {
					switch (key) {
					case TITLE_COLOR:
						// 标题背景色
						OffersBrowserConfig.setBrowserTitleBackgroundColor(Color.parseColor(value));
						break;
					case TITLE_TEXT:
						// 信息墙标题设置
						OffersBrowserConfig.setBrowserTitleText(value);
						break;
					// For this and the next two keys, only the exact lowercase string true turns
					// the setting on; any other value, including TRUE, turns it off.
					case SUCCESS_TIPS:
						// 安装成功提示条是否显示
						net.youmi.android.AdManager.setIsInstallationSuccessTipsDisplayOnNotification("true"
								.equals(value));
						break;
					case POINT_VISIBILITY:
						// 积分显示控制
						OffersBrowserConfig.setPointsLayoutVisibility("true".equals(value));
						break;
					case DOWNLOAD_TIPS:
						// 下载提示条是否显示
						net.youmi.android.AdManager.setIsDownloadTipsDisplayOnNotification("true".equals(value));
						break;

					}

				} catch (Exception e) {
					e.printStackTrace();
					sCommon.log(TAG + ">>AAA>>>获取在线参数成功后发生错误" + e.toString());
				}
			}

			// A failed fetch only logs, leaving the local default from setYouMiAd in place.
			@Override
			public void onGetOnlineConfigFailed(String key) {
				// 获取在线参数失败，可能原因有：键值未设置或为空、网络异常、服务器异常
				sCommon.log(TAG + ">>AAA>>>获取在线参数失败，可能原因有：键值未设置或为空、网络异常、服务器异常");
			}
		});
	}
}
