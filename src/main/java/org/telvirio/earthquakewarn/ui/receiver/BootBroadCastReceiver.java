/*
 * Receives system broadcasts and writes a verbose log line when the action is one of seven: boot
 * completed, connectivity change, user present, media checking, power connected, power
 * disconnected or Bluetooth state change. Any other action, including a null one, fails every
 * equals check and is ignored. The receiver itself starts nothing.
 */
package org.telvirio.earthquakewarn.ui.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * 接收系统启动等广播
 */

public class BootBroadCastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ||
                Intent.ACTION_USER_PRESENT.equals(action) ||
                Intent.ACTION_MEDIA_CHECKING.equals(action) ||
                Intent.ACTION_POWER_CONNECTED.equals(action) ||
                Intent.ACTION_POWER_DISCONNECTED.equals(action) ||
                BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

            Log.v("BootBroadCastReceiver", "start PushSerevice for by " + action);

        }
    }
}
