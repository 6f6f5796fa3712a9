// Stand-in for the Baidu location SDK's BDLocationListener (the version whose only method is
// onReceiveLocation).
package com.baidu.location;

/** Receives the fixes of a LocationClient, on the main thread. */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
