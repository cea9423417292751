// Stand-in for the Baidu map SDK (com.baidu.mapapi); the renderer is not rebuilt (see BaiduMap).
// A point of interest clicked on the map; the stand-in draws none, so it carries nothing.
package com.baidu.mapapi.map;

public class MapPoi {
}
