// Stand-in for the Umeng social SDK's SocializeConfig: no single-sign-on handler is ever added
// (there are no platform clients), so getSsoHandler answers null.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/** Settings of a UMSocialService. */
public class SocializeConfig {

	/** The SSO handler for an activity request code: none is registered. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
