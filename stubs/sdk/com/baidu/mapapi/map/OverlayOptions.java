// Stand-in for the Baidu map SDK, written for this project. It draws nothing; it only keeps what it is given.
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay accepts; MarkerOptions is the only kind here. */
public abstract class OverlayOptions {
}
