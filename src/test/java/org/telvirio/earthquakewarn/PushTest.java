/*
 * Runs the push service against a real MQTT broker process and checks what the app does with each
 * message that arrives. A warning on the EEW topic is checked at two minimum intensities, and when
 * it opens the warning screen, that screen's countdown, alert, map markers and closing are checked
 * too. A bulletin on the EQR topic has to refresh the home screen and post a notice while notices
 * are on. setUp starts the broker on a free port, waits until it accepts connections, points
 * PushService at it and creates the service with a device position in Xiamen. A publisher client
 * then sends retained messages, and a last test checks the boot broadcast through the receiver's
 * log line.
 */
package org.telvirio.earthquakewarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.constant.GlobalConstant;
import org.telvirio.earthquakewarn.model.Bulletin;
import org.telvirio.earthquakewarn.service.PushService;
import org.telvirio.earthquakewarn.ui.activity.BulletinSourceActivity;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeSourceActivity;
import org.telvirio.earthquakewarn.ui.fragment.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The external broker process; tearDown destroys it after both clients have disconnected.
     */
    private Process broker;
    private MqttClient publisher;
    /**
     * Built by Robolectric with onCreate already run; tearDown calls onDestroy on it directly.
     */
    private PushService service;

    /** Starts Debian's mosquitto on a free port, points the push service at it and creates the service. */
    @Before
    public void setUp() throws Exception {
        // A Host is constructed only for what its constructor does; this class keeps no reference
        // to it.
        new Host();
        int port;
        // Binding port 0 lets the system pick a free port, and the socket is closed at once so
        // that the broker can bind the same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true).start();
        // Polls until the broker accepts a TCP connection, 50 ms apart. The IOException is
        // rethrown at the 102nd failed attempt, after about 5 s of sleeping, and setUp fails.
        for (int tries = 0; ; tries++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException notYet) {
                if (tries > 100) {
                    throw notYet;
                }
                Thread.sleep(50);
            }
        }
        // Set before the service is built, and reused for the publisher, so both clients talk to
        // the same local broker.
        PushService.BROKER_URL = "tcp://127.0.0.1:" + port;
        publisher = new MqttClient(PushService.BROKER_URL, "publisher", new MemoryPersistence());
        publisher.connect();
        // Device position in Xiamen; the distance and intensity checks below are measured from
        // here.
        AppContext app = AppContext.getInstance();
        app.setProperty(GlobalConstant.USER_LAT, "24.4798");
        app.setProperty(GlobalConstant.USER_LON, "118.0894");
        service = Robolectric.buildService(PushService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        // The service goes first and the publisher second, so both clients leave while the broker
        // is still running.
        service.onDestroy();
        publisher.disconnect();
        broker.destroy();
    }

    /** Retained, so that the service gets it once it has subscribed. */
    private void publish(String topic, String message) throws Exception {
        // QoS 1 asks for at-least-once delivery.
        publisher.publish(topic, message.getBytes(StandardCharsets.UTF_8), 1, true);
    }

    @Test
    public void warningOpensTheWarningScreenCountingDownWithTheAlert() throws Exception {
        // A focus place is stored before the warning arrives, so the warning screen can place its
        // marker on the map.
        AppContext.getInstance().setProperty(GlobalConstant.SYS_FOCUS_LOCATION_1, "台江区");
        AppContext.getInstance().setProperty(GlobalConstant.SYS_FOCUS_LOCATION_1_LAT, "26.0527");
        AppContext.getInstance().setProperty(GlobalConstant.SYS_FOCUS_LOCATION_1_LON, "119.3144");
        // The service has to be running in the foreground, with its notification, as soon as it is
        // created.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
        Date now = new Date();
        // intensity 6 at the device: below a minimum of 7 no screen opens, at a minimum of 6 it does
        for (String minimum : new String[]{"7", "6"}) {
            AppContext.getInstance().setProperty(GlobalConstant.SYS_MIN_INTENSITY, minimum);
            // The event id differs per pass, so each pass gets its own entry in warnCaseMap. Here
            // key 3 is longitude and key 4 latitude, the reverse of the bulletin keys. The time
            // field is the current clock, so the countdown is live.
            publish(GlobalConstant.PRIME_EEW_TOPIC, "{\"1\":\"2026121" + minimum + "_3\",\"2\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)
                    + "\",\"3\":118.40,\"4\":24.80,\"5\":\"福建厦门市同安区\",\"6\":6.0,\"7\":\"" + new SimpleDateFormat("HH:mm:ss").format(now)
                    + "\",\"8\":\"测试台网\"}");
            // warnCaseMap is keyed by the id without its _3 suffix; the key appearing means the
            // service has handled that warning.
            Host.idleUntil(() -> PushService.warnCaseMap.containsKey("2026121" + minimum));
        }
        // The pass at minimum 7 leaves 1 in the map and the pass at minimum 6 leaves 2.
        assertEquals(Integer.valueOf(1), PushService.warnCaseMap.get("20261217"));
        // Started activities are read from the application's shadow here, not from the service's.
        Intent warning = shadowOf(service.getApplication()).getNextStartedActivity();
        assertEquals(Integer.valueOf(2), PushService.warnCaseMap.get("20261216"));

        ActivityController<EarthquakeSourceActivity> shown = Robolectric.buildActivity(EarthquakeSourceActivity.class, warning).setup();
        EarthquakeSourceActivity screen = shown.get();
        assertTrue(Host.text(screen, R.id.tv_place_name).startsWith("震中：福建厦门市同安区"));
        assertEquals("坐标：东经 118.40° 北纬 24.80° ", Host.text(screen, R.id.tv_coordinates));
        assertEquals("震级：6.0级", Host.text(screen, R.id.tv_magnitudes));
        assertEquals("震中距：47公里", Host.text(screen, R.id.tv_epicentral_distance));
        assertEquals("信息来源：测试台网", Host.text(screen, R.id.tv_source));
        assertEquals("6", Host.text(screen, R.id.tv_intensity));
        assertEquals("破坏性地震动，请有效防范", Host.text(screen, R.id.tv_warn));
        // Intensity 6 has to draw the orange round background behind the number.
        assertEquals(R.drawable.bg_round_orange, shadowOf(screen.findViewById(R.id.tv_intensity).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_alarm).getVisibility());

        // 47 km: the S wave arrives 13.27 s after the shock, counted from the device clock
        int countdown = Integer.parseInt(Host.text(screen, R.id.tv_countdown));
        // The message carries whole seconds, so the shock time the app sees is now cut to the
        // second. With now at x.700 s the S wave is due at x.000 + 13.270 s, and left is that
        // moment minus the current clock, in ms.
        long left = now.getTime() / 1000 * 1000 + 13270 - new Date().getTime();
        // 1.5 s of slack covers the whole-second display and the time spent between the publish
        // and this read.
        assertTrue("countdown " + countdown + " for " + left + " ms", Math.abs(countdown * 1000 - left) <= 1500);
        // Advancing the main looper by one second has to tick the displayed countdown down by
        // exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(String.valueOf(countdown - 1), Host.text(screen, R.id.tv_countdown));
        // The alert player is private, so it is read by reflection; the sound has to be playing
        // and looping.
        Field player = EarthquakeSourceActivity.class.getDeclaredField("alertSoundPlayer");
        player.setAccessible(true);
        MediaPlayer alert = (MediaPlayer) player.get(screen);
        assertTrue(alert.isPlaying() && alert.isLooping());

        // Titles of the markers on screen; the focus place stored above has to be among them.
        List<String> markers = ((MapView) screen.findViewById(R.id.gdmapView)).getMap().getMapScreenMarkers()
                .stream().map(Marker::getTitle).collect(Collectors.toList());
        assertTrue(markers.toString(), markers.contains("台江区"));
        // the epicentre bubble stands on the map
        assertEquals("福建厦门市同安区", ((TextView) screen.findViewById(R.id.gdmapView).findViewById(R.id.tv_place_name)).getText().toString());

        // ACTION_DATA_CLEAR closes the warning screen.
        screen.sendBroadcast(new Intent(EarthquakeSourceActivity.ACTION_DATA_CLEAR));
        Host.idleUntil(screen::isFinishing);
        // the lock screen comes back once the alert is gone
        KeyguardManager keyguard = (KeyguardManager) screen.getSystemService(Context.KEYGUARD_SERVICE);
        // While the finishing screen still exists the keyguard lock stays disabled; only
        // destroying the screen enables it again.
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        shown.pause().stop().destroy();
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }

    /**
     * Counts every ACTION_DATA_REFRESH broadcast sent through the application so far. The count is
     * cumulative, so the second bulletin is awaited at 2, not 1.
     */
    private static long refreshes(Context context) {
        return shadowOf((android.app.Application) context.getApplicationContext()).getBroadcastIntents().stream()
                .filter(i -> HomeFragment.ACTION_DATA_REFRESH.equals(i.getAction())).count();
    }

    @Test
    public void bulletinNotifiesWhenNoticesAreOnAndAlwaysRefreshesHome() throws Exception {
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Bulletin keys used here: 3 place, 4 latitude, 5 longitude, 7 magnitude; the notice text
        // joins place and magnitude with 级.
        publish(GlobalConstant.PRIME_EQR_TOPIC, "{\"1\":\"CC20261216080000\",\"2\":\"M\",\"3\":\"福建泉州市晋江市\",\"4\":24.78,\"5\":118.55,"
                + "\"6\":10,\"7\":3.5,\"8\":1,\"10\":\"2026-12-16 08:00:00\"}");
        // The refresh broadcast shows that the bulletin was handled, so the notice is read only
        // after it.
        Host.idleUntil(() -> refreshes(service) == 1);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // The newest notification is taken, since others may have been posted earlier.
        Notification notice = posted.get(posted.size() - 1);
        assertEquals("福建泉州市晋江市 3.5级", shadowOf(notice).getContentText().toString());
        // The notice's PendingIntent has to open the bulletin screen, with the bulletin as an
        // extra.
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(BulletinSourceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("福建泉州市晋江市", ((Bulletin) open.getSerializableExtra(BulletinSourceActivity.INTENT_EXTRA_BULLETIN)).getPlaceName());

        // With notices off the second bulletin still has to refresh home, but it must add no
        // notification.
        AppContext.getInstance().setProperty(GlobalConstant.SYS_NOTICE, "off");
        int before = shadowOf(notifications).getAllNotifications().size();
        publish(GlobalConstant.PRIME_EQR_TOPIC, "{\"1\":\"CC20261216090000\",\"2\":\"M\",\"3\":\"台湾海峡\",\"4\":24.05,\"5\":119.62,"
                + "\"6\":12,\"7\":4.1,\"8\":1,\"10\":\"2026-12-16 09:00:00\"}");
        Host.idleUntil(() -> refreshes(service) == 2);
        assertEquals(before, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void bootBroadcastReachesTheManifestReceiver() {
        Context app = service.getApplicationContext();
        // Sent through the application and delivered once the main looper idles; the test
        // registers no receiver itself.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The logged message is compared word for word.
        assertEquals("start PushSerevice for by " + Intent.ACTION_BOOT_COMPLETED,
                ShadowLog.getLogsForTag("BootBroadCastReceiver").get(0).msg);
    }
}
