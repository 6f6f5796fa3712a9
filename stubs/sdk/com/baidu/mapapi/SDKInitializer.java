// Stand-in for the Baidu map SDK's SDKInitializer: there is no native map engine to load, so
// initialize has nothing to prepare (the MapView stand-in draws with the plain Android canvas).
package com.baidu.mapapi;

import android.content.Context;

/** Start-up hook of the Baidu map SDK (stand-in). */
public class SDKInitializer {

	public static void initialize(Context context) {
		// Nothing to load: the map stand-ins need no engine, key check or native library.
	}
}
