/*
 * Keeps an MQTT subscription to the early-warning and bulletin topics in a sticky service.
 * onCreate posts a status notification and connects on a new thread; messages arrive on the MQTT
 * client's thread and are posted to the main thread, where onMessage dispatches by topic. Warnings
 * go to Utils.earlyWarning; bulletins may raise a notification that opens BulletinSourceActivity
 * and always broadcast HomeFragment's refresh action. The client id comes from
 * AppContext.getAppId(), so AppContext must be created first.
 */
package org.telvirio.earthquakewarn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.constant.GlobalConstant;
import org.telvirio.earthquakewarn.model.Bulletin;
import org.telvirio.earthquakewarn.model.Earlywarning;
import org.telvirio.earthquakewarn.ui.activity.BulletinSourceActivity;
import org.telvirio.earthquakewarn.ui.fragment.HomeFragment;
import org.telvirio.earthquakewarn.util.Notifier;
import org.telvirio.earthquakewarn.util.StringUtil;
import org.telvirio.earthquakewarn.util.Utils;

/**
 * 推送服务：订阅MQTT的预警与速报主题，预警打开预警界面，速报发通知并刷新首页
 */
public class PushService extends Service implements MqttCallback {

    /**
     * 地震事件（事件id中"_"之前的部分）的处理状态
     */
    public static Map<String, Integer> warnCaseMap = new ConcurrentHashMap<>();

    /**
     * MQTT服务器地址
     */
    public static String BROKER_URL = "tcp://" + GlobalConstant.MQTT_BROKER + ":" + GlobalConstant.MQTT_PORT;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Notifier notifier;
    private MqttClient client;

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new Notifier(this);
        notifier.notifyPush(this, getString(R.string.push_running));
        // connect() blocks on network I/O, so it runs off the main thread, where network access is
        // not allowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }).start();
    }

    private void connect() {
        try {
            client = new MqttClient(BROKER_URL,
                    String.format(GlobalConstant.DEVICE_ID_FORMAT, AppContext.getInstance().getAppId()), new MemoryPersistence());
            client.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions between connections, so
            // subscribe() must follow each connect().
            options.setCleanSession(true);
            client.connect(options);
            client.subscribe(new String[]{GlobalConstant.PRIME_EEW_TOPIC, GlobalConstant.PRIME_EQR_TOPIC});
        } catch (MqttException e) {
            // A failed connect or subscribe is only logged; onDestroy checks isConnected() before
            // disconnecting.
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: if the system kills the service it recreates it, and onCreate connects again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void messageArrived(final String topic, MqttMessage message) {
        // Decoded on the MQTT thread so only the String crosses to the main thread, where
        // onMessage issues notifications and broadcasts.
        final String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        handler.post(new Runnable() {
            @Override
            public void run() {
                onMessage(topic, payload);
            }
        });
    }

    private void onMessage(String topic, String payload) {
        if (GlobalConstant.PRIME_EEW_TOPIC.equals(topic)) {
            Utils.earlyWarning(this, new Earlywarning(payload), topic, true);
        } else if (GlobalConstant.PRIME_EQR_TOPIC.equals(topic)) {
            Bulletin bulletin = new Bulletin(payload);
            String notice = AppContext.getInstance().getProperty(GlobalConstant.SYS_NOTICE);
            // A blank notice setting counts as on, so notifications are shown until the setting is
            // stored with another value.
            if (StringUtil.isEmpty(notice) || GlobalConstant.SYS_NOTICE_ON.equals(notice)) {
                Intent intent = new Intent(this, BulletinSourceActivity.class);
                intent.putExtra(BulletinSourceActivity.INTENT_EXTRA_BULLETIN, bulletin);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The text is the place name, a space, then the magnitude with 级, e.g. 4.5级 for
                // magnitude 4.5.
                notifier.notifyNormal(intent, getString(R.string.earthquake_bulletin),
                        bulletin.getPlaceName() + " " + bulletin.getMagnitude() + "级");
            }
            // The refresh broadcast is sent whatever the notice setting is.
            sendBroadcast(new Intent(HomeFragment.ACTION_DATA_REFRESH));
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Only logs the cause.
        cause.printStackTrace();
    }

    /**
     * Left empty: this client only subscribes and publishes nothing, so there are no deliveries to
     * track.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // client stays null if construction in connect() failed, or unconnected if connect()
            // itself failed.
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
