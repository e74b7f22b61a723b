/*
 * Follows a first launch from the splash screen to the main screen, then a second launch. The
 * splash screen enables its confirm button only after the terms page finishes and asks for fine
 * location on confirm. Once that permission is granted, it starts the main screen and finishes. A
 * later launch goes straight to the main screen.
 */
package org.telvirio.earthquakewarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telvirio.earthquakewarn.ui.activity.MainActivity;
import org.telvirio.earthquakewarn.ui.activity.SplashActivity;
import org.telvirio.earthquakewarn.ui.fragment.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstLaunchConfirmsTermsThenLaterLaunchesGoStraightToMain() throws Exception {
        host.start(Host.shippedData());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View confirm = splash.findViewById(R.id.tv_confirm);
        assertFalse(confirm.isEnabled());
        WebView terms = splash.findViewById(R.id.myWebView);
        // The page-finished callback is called by hand, as if the terms page had loaded.
        shadowOf(terms).getWebViewClient().onPageFinished(terms, terms.getUrl());
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded on the app before the result callback, with request code 100, is
        // delivered by hand.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        FragmentTabHost tabs = main.findViewById(R.id.tab_host);
        // The main screen has three tabs, and the first holds the home fragment.
        for (String tag : new String[]{"tab1", "tab2", "tab3"}) {
            assertNotNull(shadowOf(tabs).getSpecByTag(tag));
        }
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1") instanceof HomeFragment);
        // storage permissions are still missing, so the main screen asks for them
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        // One back press only shows a toast asking for a second press, and the screen stays open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The first launch's confirmation carries over, so the second splash starts the main
        // screen at once, without the terms step.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
