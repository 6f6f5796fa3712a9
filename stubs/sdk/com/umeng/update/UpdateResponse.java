// Stand-in for the Umeng update SDK's UpdateResponse: what an update check found.
package com.umeng.update;

/** Result of an update check; the stand-in never finds an update. */
public class UpdateResponse {

	public boolean hasUpdate = false;
	public String version;
	public String updateLog;
}
