// Stand-in for AMap's AMapOptions: the zoom-control position constant the warning screen sets.
package com.amap.api.maps;

public class AMapOptions {
    public static final int ZOOM_POSITION_RIGHT_BUTTOM = 2;
}
