// Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

/** Describes something to draw over the map. */
public abstract class OverlayOptions {
}
