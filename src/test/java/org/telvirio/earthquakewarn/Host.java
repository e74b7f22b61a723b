package org.telvirio.earthquakewarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import com.amap.api.location.AMapLocationClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.controller.MapController;
import org.telvirio.earthquakewarn.controller.ShelterController;
import org.telvirio.earthquakewarn.ui.activity.MainActivity;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeKepuActivity;
import org.telvirio.earthquakewarn.util.WaitingUtil;

/** The host's part under Robolectric: the replacement backend, the device's place and the waiting. */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public BackendServer backend;

    private HttpServer answering;

    public Host() {
        try {
            // singletons that hold the previous test's Application, activity or files folder
            setStatic(MapController.class, "instance", null);
            setStatic(WaitingUtil.class, "mWaitingDialog", null);
            setStatic(FileProvider.class, "sCache", new HashMap<>());
            // media the host knows: the alert sound plays for a second
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The data file shipped with the replacement backend. */
    public static JsonObject shippedData() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The shipped data with the newest bulletin: magnitude 6.0 in Tong'an, 47 km from the device in Xiamen. */
    public static JsonObject withTonganBulletin() throws IOException {
        JsonObject data = shippedData();
        data.getAsJsonArray("bulletins").add(quake("2026-12-15 10:20:30", 24.80, 118.40, "福建厦门市同安区", 6.0));
        return data;
    }

    /** An earthquake as the backend lists it, as a bulletin or a warning (sent five seconds later). */
    public static JsonObject quake(String shockTime, double lat, double lon, String place, double magnitude) {
        JsonObject quake = new JsonObject();
        quake.addProperty("eventId", shockTime.replaceAll("\\D", ""));
        quake.addProperty("shockTime", shockTime);
        quake.addProperty("sendtime", shockTime.substring(0, 17) + String.format("%02d", (Integer.parseInt(shockTime.substring(17)) + 5) % 60));
        quake.addProperty("latitude", lat);
        quake.addProperty("longitude", lon);
        quake.addProperty("placeName", place);
        quake.addProperty("magnitude", magnitude);
        quake.addProperty("depth", 10.0);
        return quake;
    }

    /** Starts the replacement backend on the given data and points the app's URL settings at it. */
    public Host start(Object data) throws Exception {
        stop();
        backend = new BackendServer(0, data.toString());
        pointAt("http://127.0.0.1:" + backend.getPort());
        return this;
    }

    /** A server that answers every request with the same JSON, for the answers the backend never gives. */
    public Host answer(String json) throws Exception {
        stop();
        answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answering.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        answering.start();
        pointAt("http://127.0.0.1:" + answering.getAddress().getPort());
        return this;
    }

    private static void pointAt(String base) throws Exception {
        ApiHttpClient.API_URL = base + "/earthquakeWarn";
        ApiHttpClient.WEB_URL = ApiHttpClient.API_URL + "/common";
        setStatic(EarthquakeKepuActivity.class, "KEPU_URL", base + "/sharedata/kepu/latest/");
        setStatic(ShelterController.class, "URL", base + "/sharedata/shelter/distance?center=");
    }

    public void stop() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
        if (answering != null) {
            answering.stop(0);
            answering = null;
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
        return geocodes(lat, lon, province, city, district);
    }

    /** The address the geocoder answers, for a place and for a place name alike. */
    public Host geocodes(double lat, double lon, String province, String city, String district) {
        Address address = new Address(Locale.CHINA);
        address.setLatitude(lat);
        address.setLongitude(lon);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
        return this;
    }

    /** Starts the main screen with the device in Xiamen, as after the first launch. */
    public MainActivity launchInXiamen(Object data) throws Exception {
        start(data).place(24.4798, 118.0894, "福建省", "厦门市", "思明区");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The warnings/bulletins frame holds exactly one list, the one whose tab button shows its checked image. */
    public static void assertOneList(Activity activity, int listId, int buttonId, int checkedImage) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup frame = activity.findViewById(R.id.earthquake_fram);
        assertEquals(1, frame.getChildCount());
        assertNotNull(frame.getChildAt(0).findViewById(listId));
        assertEquals(checkedImage, shadowOf(((ImageView) activity.findViewById(buttonId)).getDrawable()).getCreatedFromResId());
    }

    /** Rows in a pull-to-refresh list, without its header and footer. */
    public static int rows(Activity activity, int id) {
        ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps the row at an adapter position of a pull-to-refresh list (its header is position 0). */
    public static void tapRow(Activity activity, int id, int row) {
        ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        list.performItemClick(null, row + 1, row + 1);
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The text view under root that shows the text. */
    public static TextView withText(View root, String text) {
        return find(root, TextView.class).stream().filter(v -> v.getText().toString().equals(text)).findFirst().get();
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
