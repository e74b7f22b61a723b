package org.telvirio.earthquakewarn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.amap.api.location.AMapLocationClient;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.controller.MapController;
import org.telvirio.earthquakewarn.controller.ShelterController;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeKepuActivity;
import org.telvirio.earthquakewarn.util.WaitingUtil;

/** The host's part under Robolectric: the replacement backend, the device's place and the waiting. */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public BackendServer backend;

    /** Starts the replacement backend on the given data and points the app's URL settings at it. */
    public Host start(String dataJson) throws Exception {
        backend = new BackendServer(0, dataJson);
        String base = "http://127.0.0.1:" + backend.getPort();
        ApiHttpClient.API_URL = base + "/earthquakeWarn";
        ApiHttpClient.WEB_URL = ApiHttpClient.API_URL + "/common";
        setStatic(EarthquakeKepuActivity.class, "KEPU_URL", base + "/sharedata/kepu/latest/");
        setStatic(ShelterController.class, "URL", base + "/sharedata/shelter/distance?center=");
        // singletons that hold the previous test's Application or activity
        setStatic(MapController.class, "instance", null);
        setStatic(WaitingUtil.class, "mWaitingDialog", null);
        return this;
    }

    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Gives the device a place: its last known location and the address the geocoder answers. */
    public Host place(double lat, double lon, String province, String city, String district) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLatitude(lat);
        address.setLongitude(lon);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
        return this;
    }

    /** Runs the main looper until the condition holds, while HTTP answers arrive from other threads. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
