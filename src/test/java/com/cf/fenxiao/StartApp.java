package com.cf.fenxiao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start under Robolectric, its host here (no test: `mvn test -Dtest=StartApp`): launches MainActivity,
 * prints the app's log, the address that the WebView loaded, then hands -Dmessage='<json>' to the page's bridge
 * (CfJSInterface.postMessage) and prints each activity that the app started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf((android.webkit.WebView) activity.mWebView.getView());
        System.out.println("loaded: " + webView.getLastLoadedUrl());
        String message = System.getProperty("message");
        if (message != null) {
            ((MainActivity.CfJavaScriptInterface) webView.getJavascriptInterface("CfJSInterface")).postMessage(message);
            Thread.sleep(2000);
            ShadowLooper.idleMainLooper();
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Bundle extras = started.getExtras();
            System.out.println("started: " + started + (extras == null ? "" : " " + extras));
        }
    }
}
