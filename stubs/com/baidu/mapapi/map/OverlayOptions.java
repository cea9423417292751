// Stand-in for the Baidu map SDK (com.baidu.mapapi); the renderer is not rebuilt (see BaiduMap).
// The options of something to add to the map (only MarkerOptions here).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
