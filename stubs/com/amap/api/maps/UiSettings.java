// Stand-in for AMap's UiSettings: keeps the map controls' settings.
package com.amap.api.maps;

/**
 * Only stores these; AMap changes the map's controls.
 */
public class UiSettings {
    private int zoomPosition;
    private boolean compassEnabled;
    private boolean myLocationButtonEnabled;

    public void setZoomPosition(int zoomPosition) {
        this.zoomPosition = zoomPosition;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
