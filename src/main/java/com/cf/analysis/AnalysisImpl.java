/*
 * Forwards app events to the UMeng analytics SDK. Resume and sign-in go straight to MobclickAgent,
 * purchase sends billno and amount as a map under the "purchase" event, and exit goes through
 * UMAnalysis. Only onCreate sets the static context, so it must run before purchase or onExitApp.
 */
package com.cf.analysis;

import android.app.Activity;
import android.content.Context;

import com.cf.analysis.utils.UMAnalysis;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalysisImpl {
    // the application context, kept from onCreate for the calls that take none
    private static Context context;

    public static void onCreate(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void register(String uid) {
        MobclickAgent.onProfileSignIn(uid);
    }

    public static void purchase(String billno, String amount) {
        Map<String, Object> values = new HashMap<>();
        values.put("billno", billno);
        values.put("amount", amount);
        MobclickAgent.onEventObject(context, "purchase", values);
    }

    public static void onExitApp() {
        UMAnalysis.exit(context);
    }
}
