// Stand-in for the Umeng social SDK's UMServiceFactory: one share service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/** Gives the share service of a descriptor. */
public class UMServiceFactory {

	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService s = SERVICES.get(descriptor);
		if (s == null) {
			s = new UMSocialService(descriptor);
			SERVICES.put(descriptor, s);
		}
		return s;
	}
}
