/*
 * Exercises the main screen's home tab and location label, with Host serving the backend data and
 * the device's place. Home shows the newer event, with distance and intensity worked out from the
 * device's place. It reloads when the refresh broadcast arrives after the backend's data has
 * grown. Other tests cover an answer that arrives after the screen is destroyed, the label without
 * location permission, sharing, and switching to the bulletin list.
 */
package org.telvirio.earthquakewarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.constant.GlobalConstant;
import org.telvirio.earthquakewarn.model.Bulletin;
import org.telvirio.earthquakewarn.ui.activity.BulletinSourceActivity;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeSourceActivity;
import org.telvirio.earthquakewarn.ui.activity.MainActivity;
import org.telvirio.earthquakewarn.ui.fragment.HomeFragment;
import org.telvirio.earthquakewarn.util.intensity_cal.DataProcessor;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void homeShowsTheNewerEventAtTheDevicesPlaceAndReloadsOnRefresh() throws Exception {
        JsonObject data = Host.withTonganBulletin();
        MainActivity main = host.launchInXiamen(data);
        // Data comes over HTTP on other threads, so the looper runs until the place name shows.
        Host.idleUntil(() -> Host.text(main, R.id.tv_place_name).equals("福建厦门市同安区"));
        assertEquals("思明区", Host.text(main, R.id.tv_location));
        assertEquals("最新地震速报", Host.text(main, R.id.tv_title));
        // Longitude comes first, then latitude, each to two decimals and followed by a trailing
        // space.
        assertEquals("东经 118.40° 北纬 24.80° ", Host.text(main, R.id.tv_coordinates));
        assertEquals("6.0", Host.text(main, R.id.tv_magnitude));
        assertEquals("6", Host.text(main, R.id.tv_intensity));
        // 47 km separates the Xiamen fix (24.4798, 118.0894) from the epicentre (24.80, 118.40);
        // at magnitude 6.0 that gives intensity 6.
        assertEquals("47km", Host.text(main, R.id.tv_epicentral_distance));
        List<Marker> markers = ((MapView) main.findViewById(R.id.gdmapView)).getMap().getMapScreenMarkers();
        // Only the event is marked on the map, titled with its place name.
        assertEquals(1, markers.size());
        assertEquals("福建厦门市同安区", markers.get(0).getTitle());

        main.findViewById(R.id.tv_detail).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        // For a bulletin, the detail link opens the bulletin screen and carries the Bulletin
        // itself.
        assertEquals(BulletinSourceActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("福建厦门市同安区", ((Bulletin) detail.getSerializableExtra(BulletinSourceActivity.INTENT_EXTRA_BULLETIN)).getPlaceName());

        // a newer warning reaches the backend; the refresh broadcast reloads home
        data.getAsJsonArray("warnings").add(Host.quake("2026-12-16 08:00:00", 23.90, 118.60, "台湾海峡", 5.0));
        // Restarting the backend with the grown data points the app's URLs at the new port before
        // the broadcast asks again.
        host.start(data);
        main.sendBroadcast(new Intent(HomeFragment.ACTION_DATA_REFRESH));
        Host.idleUntil(() -> Host.text(main, R.id.tv_place_name).equals("台湾海峡"));
        // The warning's shock time is later than the bulletin's, so home switches to it; at 82 km,
        // magnitude 5.0 gives intensity 2.
        assertEquals("最新地震预警", Host.text(main, R.id.tv_title));
        assertEquals("2", Host.text(main, R.id.tv_intensity));
        assertEquals("82km", Host.text(main, R.id.tv_epicentral_distance));
        main.findViewById(R.id.tv_detail).performClick();
        detail = shadowOf(main).getNextStartedActivity();
        // For a warning, the detail link opens the earthquake source screen with its
        // DataProcessor.
        assertEquals(EarthquakeSourceActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("台湾海峡", ((DataProcessor) detail.getSerializableExtra(EarthquakeSourceActivity.INTENT_EXTRA_DATA)).getEpiLocationCName());
        // the arrival has long passed, so no countdown
        assertFalse(detail.getBooleanExtra(EarthquakeSourceActivity.INTENT_EXTRA_IS_COUNTDOWN, true));

        // the home tab shown again keeps one refresh receiver
        FragmentTabHost tabs = main.findViewById(R.id.tab_host);
        // Leaving for the second tab and coming back shows home again; the count proves its
        // receiver was not registered twice.
        tabs.setCurrentTab(1);
        tabs.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(host.app).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.broadcastReceiver instanceof HomeFragment.RefreshDataBroadcast).count());
    }

    @Test
    public void anAnswerArrivingAfterTheMainScreenClosedIsDropped() throws Exception {
        host.start(Host.shippedData()).place(24.4798, 118.0894, "福建省", "厦门市", "思明区");
        // The screen is destroyed at once while its requests are still out, so their answers reach
        // a closed screen; the wait below passes only if they are logged without an error on the
        // looper.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // the latest warning is asked for once the latest bulletin has come
        Host.idleUntil(() -> ShadowLog.getLogsForTag("BaseResponseHandler").stream().anyMatch(log -> log.msg.contains("2026-12-03 06:11:02")));
    }

    @Test
    public void locationLabelExplainsAMissingPermissionAndRelocatesOnceGranted() throws Exception {
        JsonObject data = Host.shippedData();
        data.getAsJsonArray("warnings").add(Host.quake("2026-12-16 08:00:00", 23.90, 118.60, "台湾海峡", 5.0));
        host.start(data);
        // No place is given, so location permission is missing and no fix exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> Host.text(main, R.id.tv_location).equals("请允许定位权限"));
        // no fix, so no place of the user's; the newest warning still opens while a focus place is saved
        Host.idleUntil(() -> Host.text(main, R.id.tv_place_name).equals("台湾海峡"));
        AppContext app = AppContext.getInstance();
        assertNull(app.getProperty(GlobalConstant.USER_LAT));
        // A first focus place is saved before the source screen opens, which must then set up with
        // it and no user place.
        app.setProperty(GlobalConstant.SYS_FOCUS_LOCATION_1, "台江区");
        app.setProperty(GlobalConstant.SYS_FOCUS_LOCATION_1_LAT, "26.0527");
        app.setProperty(GlobalConstant.SYS_FOCUS_LOCATION_1_LON, "119.3144");
        main.findViewById(R.id.tv_detail).performClick();
        Robolectric.buildActivity(EarthquakeSourceActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Tapping the label while permission is missing shows a warning dialog instead of
        // locating.
        main.findViewById(R.id.tv_location).performClick();
        assertEquals("警告！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // place grants the permission and gives a fix, so the next tap locates and the label shows
        // the geocoded district.
        host.place(24.4798, 118.0894, "福建省", "厦门市", "思明区");
        main.findViewById(R.id.tv_location).performClick();
        Host.idleUntil(() -> Host.text(main, R.id.tv_location).equals("思明区"));
    }

    @Test
    public void shareOpensTheShareChooserWithTheDownloadLink() throws Exception {
        MainActivity main = host.launchInXiamen(Host.shippedData());
        // The share button puts a plain-text send intent, whose text holds the download link under
        // WEB_URL, inside a chooser.
        main.findViewById(R.id.ibShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ApiHttpClient.WEB_URL + "/download"));
    }

    @Test
    public void showEarthquakeSwitchesToTheBulletinTab() throws Exception {
        MainActivity main = host.launchInXiamen(Host.shippedData());
        main.showEarthquake();
        // The looper is advanced 50 ms so the switch takes effect before the frame is checked for
        // the bulletin list alone, with its tab button checked.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        Host.assertOneList(main, R.id.ptrlv_bulletin, R.id.tvTag2, R.drawable.btn_bulletin_checked);
    }
}
