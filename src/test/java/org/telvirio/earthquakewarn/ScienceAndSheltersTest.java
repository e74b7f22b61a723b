/*
 * Covers the popular science list, where a local entry sits ahead of paged articles from the
 * service, and the shelter list built from the device position. Each test starts the backend
 * through Host and opens the screen from the Intent MainActivity records. It then waits on rows
 * with Host.idleUntil; tearDown stops the host.
 */
package org.telvirio.earthquakewarn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeKepuActivity;
import org.telvirio.earthquakewarn.ui.activity.HtmlActivity;
import org.telvirio.earthquakewarn.ui.activity.MainActivity;
import org.telvirio.earthquakewarn.ui.activity.ShelterActivity;
import org.telvirio.earthquakewarn.ui.activity.VideoActivity;

@RunWith(RobolectricTestRunner.class)
public class ScienceAndSheltersTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void popularSciencePutsTheLocalEntryFirstThenPagesTheServicesArticles() throws Exception {
        MainActivity main = host.launchInXiamen(Host.shippedData());
        main.findViewById(R.id.tv_tab3).performClick();
        EarthquakeKepuActivity kepu = Robolectric.buildActivity(EarthquakeKepuActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Four rows: the local entry ahead of the first page of articles.
        Host.idleUntil(() -> Host.rows(kepu, R.id.listView) == 4);
        // The activity is its own pull listener, so pulling up is a direct call.
        kepu.onPullUpToRefresh(kepu.findViewById(R.id.listView));
        // Page two adds one article: 4 + 1 = 5 rows.
        Host.idleUntil(() -> Host.rows(kepu, R.id.listView) == 5);
        // the last page had fewer than a page of articles: no further request
        kepu.onPullUpToRefresh(kepu.findViewById(R.id.listView));
        assertEquals(5, Host.rows(kepu, R.id.listView));

        Host.tapRow(kepu, R.id.listView, 0);
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, shadowOf(kepu).getNextStartedActivity()).setup().get();
        // Row 0 is the local entry, opened as a web page titled with the kepuGuan string.
        assertEquals(kepu.getString(R.string.kepuGuan), Host.text(page, R.id.tvTitle));
        assertEquals("http://www.science-museum.example", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // Row 3 is an article that opens as a video.
        Host.tapRow(kepu, R.id.listView, 3);
        assertEquals(VideoActivity.class.getName(), shadowOf(kepu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sheltersWithinFiftyKilometresOfTheDeviceAreListedNearestFirst() throws Exception {
        // Starts the host with the device placed in Fuzhou instead of using launchInXiamen, so
        // MainActivity is built directly.
        host.start(Host.shippedData()).place(26.08, 119.30, "福建省", "福州市", "鼓楼区");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab4).performClick();
        ShelterActivity shelters = Robolectric.buildActivity(ShelterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = shelters.findViewById(R.id.lv_shelter);
        Host.idleUntil(() -> list.getAdapter() != null);
        // Only two shelters fall within the radius, and the nearer one comes first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("西湖公园应急避难场所", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
        assertEquals("闽江公园应急避难场所", ((Map<?, ?>) list.getAdapter().getItem(1)).get("name"));
        // performItemClick with a null view still runs the item listener for position 0.
        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(shelters).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
    }
}
