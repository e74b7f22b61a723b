package org.telvirio.earthquakewarn;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telvirio.earthquakewarn.ui.activity.MainActivity;
import org.telvirio.earthquakewarn.ui.activity.SplashActivity;

/**
 * Starts the app under Robolectric as a user does, against the replacement backend in stubs/, and
 * prints what the home screen shows. Not a test: run it with mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host host = new Host().start(Host.shippedData());
        host.place(24.4798, 118.0894, "福建省", "厦门市", "思明区");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WebView terms = splash.findViewById(R.id.myWebView);
        shadowOf(terms).getWebViewClient().onPageFinished(terms, terms.getUrl());
        // the location permission is granted with the place, so confirm goes straight on
        splash.findViewById(R.id.tv_confirm).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        final TextView place = main.findViewById(R.id.tv_place_name);
        Host.idleUntil(() -> place.getText().length() > 0);
        for (int id : new int[]{R.id.tv_location, R.id.tv_title, R.id.tv_place_name, R.id.tv_place_time,
                R.id.tv_magnitude, R.id.tv_intensity, R.id.tv_epicentral_distance}) {
            System.out.println(main.getResources().getResourceEntryName(id) + ": " + ((TextView) main.findViewById(id)).getText());
        }
        host.stop();
    }
}
