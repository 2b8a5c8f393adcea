/*
 * Launches MainActivity and checks what it sets up: the address it loads, push extras read at
 * launch and on a new intent, the JSON from getInfos, values saved through the bridge, the push
 * token and the user id from usrinfo. Most checks call the bridge as the page would, or read the
 * app's preferences and log directly.
 */
package com.cf.fenxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

// launch address, push extras, device info, page storage, push id, the user's id
public class LaunchTest extends AppTestBase {

    @Test
    public void launchLoadsTheSiteWithTheSettingsAndRegistersTheBridge() {
        MainActivity activity = launch(null);
        // The expected address carries channel 10001, brand 1 and version code 100. Nothing sits
        // between the double ampersand, and the channel value is empty.
        assertEquals("http://localhost:8080/?channel_id=10001&brand_id=1&version_code=100&&channel="
                + "&device_brand=" + Build.BRAND + "&device_model=" + Build.MODEL, web(activity).getLastLoadedUrl());
        assertNotNull(bridge(activity));

        // Setting BRAND_ID to 4 in the shadow package info and launching again fills the empty
        // slot after version_code with logoName=yb.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BRAND_ID", "4");
        assertTrue(web(launch(null)).getLastLoadedUrl().contains("&brand_id=4&version_code=100&&logoName=yb&channel="));
    }

    @Test
    public void pushExtrasAreReadAtLaunchAndOnNewIntent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("msg_id", "42")).setup();
        // Each extra is logged under "kk" with its key and value run together.
        assertTrue(logged("kk", "pushinfo:key:msg_idvalue:42"));
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("title", "news"));
        assertTrue(logged("kk", "pushinfo:key:titlevalue:news"));
    }

    @Test
    public void getInfosDescribesTheDeviceAndKeepsItsId() throws Exception {
        JSONObject info = new JSONObject(bridge(launch(null)).getInfos());
        assertEquals("", info.getString("pudid"));
        assertEquals("20001", info.getString("chnid"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertTrue(info.getString("ua").length() > 0);
        assertEquals("10001", info.getString("ver"));
        assertEquals("2", info.getString("pfrom"));
        assertEquals("1.0.0", info.getString("appVersion"));
        assertEquals("100", info.getString("appBundleVersion"));
        // oaid must be non-empty and the same on a second launch, so it is kept rather than made
        // anew.
        String oaid = info.getString("oaid");
        assertTrue(oaid.length() > 0);
        assertEquals(oaid, new JSONObject(bridge(launch(null)).getInfos()).getString("oaid"));
    }

    @Test
    public void pageStorageKeepsValuesAcrossLaunches() {
        bridge(launch(null)).saveInfo("token", "abc");
        MainActivity.CfJavaScriptInterface again = bridge(launch(null));
        assertEquals("abc", again.getInfo("token"));
        // A key that was never saved reads as "", not null.
        assertEquals("", again.getInfo("never-saved"));
    }

    @Test
    public void aPageFromAnotherHostIsNotServedTheBridge() {
        MainActivity activity = launch(null);
        WebViewClient client = web(activity).getWebViewClient();
        // Starting a page on another host cuts that page off from the bridge: getInfos returns ""
        // and usrinfo stores no uid. Starting a page back on the site's host serves it again.
        client.onPageStarted(view(activity), "https://other.example/", null);
        assertEquals("", bridge(activity).getInfos());
        bridge(activity).postMessage("{\"handlename\":\"usrinfo\",\"uid\":\"u8\"}");
        assertNull(app.getSharedPreferences("", Context.MODE_PRIVATE).getString("uid", null));
        client.onPageStarted(view(activity), "http://localhost:8080/next", null);
        assertTrue(bridge(activity).getInfos().contains("\"pfrom\":\"2\""));
    }

    @Test
    public void pushTokenIsTheIdRegisteredAtLaunch() {
        // The token is the one logged under "kk" at launch, and it stays the same across launches.
        String token = bridge(launch(null)).getPushToken();
        assertTrue(token.length() > 0);
        assertTrue(logged("kk", "token is " + token));
        assertEquals(token, bridge(launch(null)).getPushToken());
    }

    @Test
    public void usrinfoKeepsTheUserId() {
        bridge(launch(null)).postMessage("{\"handlename\":\"usrinfo\",\"uid\":\"u7\"}");
        // The uid is stored under "uid" in the app's preferences.
        assertEquals("u7", app.getSharedPreferences("", Context.MODE_PRIVATE).getString("uid", null));
    }
}
