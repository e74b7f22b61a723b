// Stand-in for AMap's Marker: a placed marker with its position, title and icon.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    /** Nothing is drawn, so there is no window to show. */
    public void showInfoWindow() {
    }
}
