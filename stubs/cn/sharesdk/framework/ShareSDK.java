// Stand-in for ShareSDK (not served): nothing needs setting up for Android's own share chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
