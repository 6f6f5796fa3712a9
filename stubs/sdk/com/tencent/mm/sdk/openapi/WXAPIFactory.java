// Stand-in for the WeChat SDK's WXAPIFactory: the WeChat app is never installed here, so the
// IWXAPI it makes cannot register or send anything (registerApp and sendReq answer false, so a
// payment stays unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Makes the IWXAPI of an app. */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
