// Stand-in for AMap's Marker: a placed marker with its position, title and icon, whose info window
// the map shows on its view.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private final MarkerOptions options;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    /** Shows the window that the map's info-window adapter gives for this marker. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
