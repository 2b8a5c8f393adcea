// Stand-in for the JPush Android push client (not served by the registries here): no server; the
// registration id is made once by JPushUPSManager.registerToken and kept in the app's preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static final String PREFS = "jpush";
    public static final String KEY = "registration_id";

    public static void setDebugMode(boolean debug) {
        Log.d("JPush", "setDebugMode " + debug);
    }

    // "" until the app has registered
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
    }
}
