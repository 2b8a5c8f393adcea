// Stand-in for the UMeng analytics SDK (not served by the registries here): no server; each call is
// logged under the tag "UMeng" with its values.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
        Log.i("UMeng", "onResume " + context.getClass().getName());
    }

    public static void onProfileSignIn(String uid) {
        Log.i("UMeng", "onProfileSignIn uid=" + uid);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> values) {
        Log.i("UMeng", "onEventObject " + eventId + " " + values);
    }

    public static void onKillProcess(Context context) {
        Log.i("UMeng", "onKillProcess");
    }
}
