// Stand-in for the WeChat SDK's IWXAPI.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Talks to the WeChat app. */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** Sends a request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);
}
