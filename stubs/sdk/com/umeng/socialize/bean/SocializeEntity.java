// Stand-in for the Umeng social SDK's SocializeEntity: the share target a service works for.
package com.umeng.socialize.bean;

/** The descriptor a UMSocialService was made with. */
public class SocializeEntity {

	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}
}
