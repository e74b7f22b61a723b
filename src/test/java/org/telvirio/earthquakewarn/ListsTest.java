/*
 * Exercises the app's list screens under Robolectric against the backend that Host serves. It
 * covers the paged warning list in MainActivity's second tab, the bulletin and map tabs, the
 * playback, bulletin list and bulletin detail screens, and the hemisphere wording of coordinates.
 * Most tests launch MainActivity through Host and drive taps and pulls on the main looper. They
 * then wait on a condition with Host.idleUntil before asserting. Screens opened by a tap are
 * checked through the Intent Robolectric records, and where the next screen matters the test
 * builds that activity from the same Intent.
 */
package org.telvirio.earthquakewarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.telvirio.earthquakewarn.model.Bulletin;
import org.telvirio.earthquakewarn.ui.activity.BulletinSourceActivity;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeBulletinActivity;
import org.telvirio.earthquakewarn.ui.activity.EarthquakePlaybackActivity;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeSourceActivity;
import org.telvirio.earthquakewarn.ui.activity.MainActivity;
import org.telvirio.earthquakewarn.util.WaitingUtil;
import org.telvirio.earthquakewarn.util.intensity_cal.DataProcessor;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * JUnit creates a new ListsTest for every test method, so each test gets its own host, which
     * tearDown stops afterwards.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Twelve warnings, newest first on 2026-12-12 near Xiamen; two pages of ten. */
    private static JsonObject twelveWarnings() throws Exception {
        JsonObject data = Host.shippedData();
        JsonArray warnings = new JsonArray();
        // Twelve entries at one epicentre, each magnitude 6.0; in the tests below row 0 of the
        // list is 地点12 and row 1 is 地点11.
        for (int day = 1; day <= 12; day++) {
            warnings.add(Host.quake(String.format("2026-12-%02d 09:00:00", day), 24.80, 118.40, "地点" + day, 6.0));
        }
        // JsonObject.add replaces the warnings array already in the shipped data rather than
        // appending to it, so only these twelve reach the list.
        data.add("warnings", warnings);
        return data;
    }

    /**
     * Calls the fragment's pull callbacks directly instead of simulating a gesture: up asks for
     * the next page, down reloads the first. It needs a MainActivity whose fragment tagged tab2
     * already exists, as openWarningsTab arranges, and whose first child fragment implements
     * OnRefreshListener2; otherwise the lookup or the cast throws.
     */
    private static void pull(Activity activity, int listId, boolean up) {
        PullToRefreshListView list = activity.findViewById(listId);
        Fragment owner = ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("tab2")
                .getChildFragmentManager().getFragments().get(0);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) owner;
        if (up) {
            listener.onPullUpToRefresh(list);
        } else {
            listener.onPullDownToRefresh(list);
        }
    }

    /**
     * Switches the tab host to index 1 and waits until that tab's list exists and holds at least
     * one row, so callers start from a loaded first page.
     */
    private static MainActivity openWarningsTab(MainActivity main) {
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTab(1);
        Host.idleUntil(() -> main.findViewById(R.id.ptrlv_eq) != null && Host.rows(main, R.id.ptrlv_eq) > 0);
        return main;
    }

    @Test
    public void warningListPagesAndOpensTheWarningScreenCountingDown() throws Exception {
        MainActivity main = openWarningsTab(host.launchInXiamen(twelveWarnings()));
        // The first request returns one page of ten out of the twelve warnings.
        assertEquals(10, Host.rows(main, R.id.ptrlv_eq));
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptrlv_eq)).getRefreshableView();
        // getAdapter returns a HeaderViewListAdapter here, so the row is built from the wrapped
        // adapter, where position 0 is the first warning and not a header view.
        TextView intensity = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).findViewById(R.id.tv_intensity);
        assertEquals("6度 破坏性", intensity.getText().toString());
        assertEquals(main.getResources().getColor(R.color.eq_list_orange), intensity.getCurrentTextColor());

        // Pulling up loads page two, which holds the remaining two warnings: 10 + 2 = 12 rows.
        pull(main, R.id.ptrlv_eq, true);
        Host.idleUntil(() -> Host.rows(main, R.id.ptrlv_eq) == 12);
        pull(main, R.id.ptrlv_eq, true); // past the last page: nothing more
        // Pulling down reloads page one and replaces the rows, so the count falls back from 12 to
        // 10 instead of growing.
        pull(main, R.id.ptrlv_eq, false);
        Host.idleUntil(() -> Host.rows(main, R.id.ptrlv_eq) == 10);

        // After the reload row 0 is again 地点12, and it has to open the warning screen in countdown
        // mode.
        Host.tapRow(main, R.id.ptrlv_eq, 0);
        Intent warning = shadowOf(main).getNextStartedActivity();
        assertEquals(EarthquakeSourceActivity.class.getName(), warning.getComponent().getClassName());
        assertTrue(warning.getBooleanExtra(EarthquakeSourceActivity.INTENT_EXTRA_IS_COUNTDOWN, false));
        assertEquals("地点12", ((DataProcessor) warning.getSerializableExtra(EarthquakeSourceActivity.INTENT_EXTRA_DATA)).getEpiLocationCName());
    }

    @Test
    public void listKeepsItsRowsWhenTheAnswerIsNoSuccessOrNoPage() throws Exception {
        MainActivity main = openWarningsTab(host.launchInXiamen(twelveWarnings()));
        // Two answers the list has to ignore: one with success 0, and one that succeeds but
        // reports no pages and an empty list.
        for (String answer : new String[]{"{\"success\":\"0\"}", "{\"success\":\"1\",\"pageNum\":1,\"pageCount\":0,\"list\":[]}"}) {
            // Set before each pull, so the reload below is the request that receives this answer.
            host.answer(answer);
            pull(main, R.id.ptrlv_eq, false);
            // the waiting dialog shows while the list loads and closes with the answer
            assertTrue(WaitingUtil.isShowing());
            Host.idleUntil(() -> !WaitingUtil.isShowing());
            // In both cases the ten rows of the first load stay in place instead of being cleared.
            assertEquals(10, Host.rows(main, R.id.ptrlv_eq));
        }
    }

    @Test
    public void bulletinTabListsBulletinsAndOpensTheBulletinScreen() throws Exception {
        MainActivity main = openWarningsTab(host.launchInXiamen(Host.shippedData()));
        // tvTag2 switches the tab from warnings to bulletins; the shipped data yields three
        // bulletin rows.
        main.findViewById(R.id.tvTag2).performClick();
        Host.idleUntil(() -> main.findViewById(R.id.ptrlv_bulletin) != null && Host.rows(main, R.id.ptrlv_bulletin) == 3);
        Host.tapRow(main, R.id.ptrlv_bulletin, 0);
        Intent bulletin = shadowOf(main).getNextStartedActivity();
        assertEquals("台湾海峡", ((Bulletin) bulletin.getSerializableExtra(BulletinSourceActivity.INTENT_EXTRA_BULLETIN)).getPlaceName());

        // Each check names the list that should be showing, the tag that selects it and the
        // checked drawable that tag should carry.
        Host.assertOneList(main, R.id.ptrlv_bulletin, R.id.tvTag2, R.drawable.btn_bulletin_checked);
        main.findViewById(R.id.tvTag1).performClick();
        Host.assertOneList(main, R.id.ptrlv_eq, R.id.tvTag1, R.drawable.btn_earthwaring_checked);
        // showEarthquake has to bring back the bulletin list with its tag checked, the same state
        // as after tapping tvTag2.
        main.showEarthquake();
        Host.assertOneList(main, R.id.ptrlv_bulletin, R.id.tvTag2, R.drawable.btn_bulletin_checked);
    }

    @Test
    public void mapTabShowsTheLatestBulletinWithTheIntensityAtTheDevice() throws Exception {
        MainActivity main = host.launchInXiamen(Host.withTonganBulletin());
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTab(2);
        // Waiting on the place name as well as on the mode group means the bulletin has been
        // bound, not just the layout inflated.
        Host.idleUntil(() -> main.findViewById(R.id.rg_map_mode) != null && Host.text(main, R.id.tv_place_name).equals("福建厦门市同安区"));
        assertEquals("东经 118.40° 北纬 24.80° ", Host.text(main, R.id.tv_coordinates));
        assertEquals("2026-12-15 10:20:30", Host.text(main, R.id.tv_place_time));
        assertEquals("10.0", Host.text(main, R.id.tv_depth));
        // On the map tab tv_intensity holds only the number, while the bulletin screen puts a
        // label before it.
        assertEquals("6", Host.text(main, R.id.tv_intensity));
        // Checking the satellite button has to change the map type itself, read back from the
        // MapView.
        main.findViewById(R.id.rbtn_satellite).performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, ((MapView) main.findViewById(R.id.gdmapView)).getMap().getMapType());
    }

    @Test
    public void playbackListsPastEarthquakesAndOpensTheWarningScreenCountingDown() throws Exception {
        JsonObject data = twelveWarnings();
        // playback asks for magnitude 5 and more: the newest, a 4.0, is not among them
        data.getAsJsonArray("warnings").add(Host.quake("2026-12-13 09:00:00", 24.80, 118.40, "小震", 4.0));
        MainActivity main = host.launchInXiamen(data);
        // tv_tab1 starts the playback screen; Robolectric only records the Intent, so the activity
        // is built from it by hand.
        main.findViewById(R.id.tv_tab1).performClick();
        EarthquakePlaybackActivity playback = Robolectric.buildActivity(EarthquakePlaybackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Ten rows is the first page of the twelve magnitude 6.0 warnings, with the 4.0 entry left
        // out.
        Host.idleUntil(() -> Host.rows(playback, R.id.ptrlv_eq) == 10);
        // Row 1 is the second entry, 地点11; row 0 would be 地点12.
        Host.tapRow(playback, R.id.ptrlv_eq, 1);
        Intent warning = shadowOf(playback).getNextStartedActivity();
        assertTrue(warning.getBooleanExtra(EarthquakeSourceActivity.INTENT_EXTRA_IS_COUNTDOWN, false));
        assertEquals("地点11", ((DataProcessor) warning.getSerializableExtra(EarthquakeSourceActivity.INTENT_EXTRA_DATA)).getEpiLocationCName());
    }

    @Test
    public void bulletinScreenShowsTheBulletinAndOnceLocatedItsIntensityAndDistance() throws Exception {
        MainActivity main = host.launchInXiamen(Host.withTonganBulletin());
        // tv_more opens the bulletin list screen, which is kept as a controller so that it can be
        // recreated at the end.
        main.findViewById(R.id.tv_more).performClick();
        ActivityController<EarthquakeBulletinActivity> listScreen = Robolectric.buildActivity(EarthquakeBulletinActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        EarthquakeBulletinActivity list = listScreen.get();
        Host.idleUntil(() -> Host.rows(list, R.id.ptrlv_bulletin) == 4);
        Host.tapRow(list, R.id.ptrlv_bulletin, 0);
        BulletinSourceActivity screen = Robolectric.buildActivity(BulletinSourceActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("地点：福建厦门市同安区", Host.text(screen, R.id.tv_place_name));
        assertEquals("坐标：东经 118.40° 北纬 24.80° ", Host.text(screen, R.id.tv_coordinates));
        assertEquals("时间：2026-12-15 10:20:30", Host.text(screen, R.id.tv_place_time));
        assertEquals("震级：6.0级", Host.text(screen, R.id.tv_magnitude));
        assertEquals("深度：10.0公里", Host.text(screen, R.id.tv_depth));
        // Intensity and distance depend on the device position, which arrives after setup, so the
        // test waits for the distance text before reading both.
        Host.idleUntil(() -> Host.text(screen, R.id.tv_distance).length() > 0);
        assertEquals("预估烈度：6", Host.text(screen, R.id.tv_intensity));
        assertEquals("震中距：47公里", Host.text(screen, R.id.tv_distance));
        screen.findViewById(R.id.rbtn_satellite).performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, ((MapView) screen.findViewById(R.id.gdmapView)).getMap().getMapType());

        // the turned list screen holds one list
        listScreen.recreate();
        // After recreate the restored screen has to hold exactly one fragment.
        assertEquals(1, listScreen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void coordinatesNameTheirHemispheres() {
        // Each case holds a latitude, a longitude and the expected text. A negative latitude reads
        // as 南纬 and a negative longitude as 西经, both printed without the sign, longitude first and
        // followed by a trailing space.
        String[][] cases = {{"24.80", "118.40", "东经 118.40° 北纬 24.80° "}, {"-33.87", "151.21", "东经 151.21° 南纬 33.87° "},
                {"40.71", "-74.01", "西经 74.01° 北纬 40.71° "}, {"-12.05", "-77.04", "西经 77.04° 南纬 12.05° "}};
        for (String[] place : cases) {
            // Keys 4 and 5 take latitude and longitude, as the expected texts show; the other
            // fields are the same in every case.
            Bulletin bulletin = new Bulletin("{\"1\":\"CC1\",\"2\":\"M\",\"3\":\"某地\",\"4\":" + place[0] + ",\"5\":" + place[1]
                    + ",\"6\":10,\"7\":5.0,\"8\":1,\"10\":\"2026-12-16 08:00:00\"}");
            // The screen is opened straight from an Intent, without MainActivity, with the
            // bulletin as a serializable extra.
            Intent open = new Intent(host.app, BulletinSourceActivity.class).putExtra(BulletinSourceActivity.INTENT_EXTRA_BULLETIN, bulletin);
            BulletinSourceActivity screen = Robolectric.buildActivity(BulletinSourceActivity.class, open).setup().get();
            assertEquals("坐标：" + place[2], Host.text(screen, R.id.tv_coordinates));
        }
    }
}
