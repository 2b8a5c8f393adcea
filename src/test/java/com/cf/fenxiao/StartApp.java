package com.cf.fenxiao;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric, its host here (no test: `mvn test -Dtest=StartApp`): launches MainActivity,
 * prints the app's log, the address that the WebView loaded, then hands -Dmessage='<json>' to the page's bridge
 * (CfJSInterface.postMessage) and prints each activity that the app started.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = launch(null);
        System.out.println("loaded: " + web(activity).getLastLoadedUrl());
        String message = System.getProperty("message");
        if (message != null) {
            bridge(activity).postMessage(message);
            Thread.sleep(2000);
            ShadowLooper.idleMainLooper();
        }
        Intent started;
        while ((started = nextStarted()) != null) {
            Bundle extras = started.getExtras();
            System.out.println("started: " + started + (extras == null ? "" : " " + extras));
        }
    }
}
