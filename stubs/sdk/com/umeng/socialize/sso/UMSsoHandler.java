// Stand-in for the Umeng social SDK's UMSsoHandler: a platform sign-on that finishes in
// onActivityResult (the stand-in SocializeConfig never hands one out).
package com.umeng.socialize.sso;

import android.content.Intent;

/** Single sign-on with a platform client. */
public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
