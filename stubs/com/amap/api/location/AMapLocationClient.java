// Stand-in for AMap's location client, which needs Gaode's servers. It hands on to Android: the
// last known location from android.location.LocationManager (GPS, else network) and its province,
// city and district from android.location.Geocoder, reported to the listener on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    /** AMap's code for a location that could not be had. */
    private static final int ERROR_NO_LOCATION = 12;

    private static Context geocoderContext;
    private static Geocoder geocoder;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(locate());
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    private AMapLocation locate() {
        Location last = lastKnownLocation(context);
        if (last == null) {
            return new AMapLocation(new Location(LocationManager.GPS_PROVIDER), ERROR_NO_LOCATION);
        }
        AMapLocation location = new AMapLocation(last, 0);
        try {
            List<Address> addresses = getGeocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                location.setPlace(address.getAdminArea(), address.getLocality(), address.getSubLocality());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return location;
    }

    /** The device's last known location, from GPS or else the network, or null. */
    public static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The one Geocoder the location and district stand-ins ask, so that the host can give it its answers. */
    public static Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoderContext != app) {
            geocoderContext = app;
            geocoder = new Geocoder(app);
        }
        return geocoder;
    }
}
