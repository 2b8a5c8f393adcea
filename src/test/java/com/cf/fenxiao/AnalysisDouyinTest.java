/*
 * Runs MainActivity under Robolectric and checks analytics and the opendy message by their
 * effects. UMeng calls are found among messages logged under the "UMeng" tag, and opendy is
 * checked through the extras of the intent it starts. The expected init line's app key and channel
 * come from the UMENG_APPKEY and AGENT meta-data read by UMAnalysis.init.
 */
package com.cf.fenxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

// analytics through UMeng, opening Douyin's record page
public class AnalysisDouyinTest extends AppTestBase {
    /**
     * appUrl arrives URL-encoded and is expected decoded in micro_app_url. plan_id is a string,
     * expected as the long extra micro_app_task_id, and share_id ends up in "state".
     */
    private static final String OPENDY = "{\"handlename\":\"opendy\",\"xcxTitle\":\"Drama\",\"appId\":\"tt01\","
            + "\"appUrl\":\"pages%2Fvideo%3Fid%3D5\",\"share_id\":\"s9\",\"plan_id\":\"727\",\"agent_client_key\":\"ck\"}";

    @Test
    public void launchSignInPaymentAndExitReachUMeng() {
        // setup runs create, start and resume, so the init and onResume lines are logged before
        // any message is posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(logged("UMeng", "init appKey=umeng-appkey channel=10001"));
        assertTrue(logged("UMeng", "onResume com.cf.fenxiao.MainActivity"));
        bridge(activity).postMessage("{\"handlename\":\"register\",\"uid\":\"u1\"}");
        assertTrue(logged("UMeng", "onProfileSignIn uid=u1"));
        bridge(activity).postMessage("{\"handlename\":\"payment\",\"billno\":\"B12\",\"amount\":\"9.9\"}");
        assertTrue(logged("UMeng", "purchase {amount=9.9, billno=B12}"));
        // Destroying the activity has to reach onKillProcess, the call that UMAnalysis.exit makes.
        controller.destroy();
        assertTrue(logged("UMeng", "onKillProcess"));
    }

    @Test
    public void opendyOpensTheMicroAppInDouyin() {
        ComponentName douyin = new ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers a launcher activity for that package so it resolves as installed.
        // opendyWithoutDouyinStartsNothing leaves it out and expects no started intent.
        pm.addActivityIfNotPresent(douyin);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(douyin, launcher);

        bridge(launch(null)).postMessage(OPENDY);
        Intent started = nextStarted();
        assertEquals(douyin, started.getComponent());
        assertEquals("pages/video?id=5", started.getStringExtra("micro_app_url"));
        assertEquals("tt01", started.getStringExtra("micro_app_id"));
        assertEquals("Drama", started.getStringExtra("micro_app_title"));
        assertEquals(727L, started.getLongExtra("micro_app_task_id", 0));
        assertEquals("ck", started.getStringExtra("agent_client_key"));
        assertEquals("s9", started.getStringExtra("state"));
    }

    @Test
    public void opendyWithoutDouyinStartsNothing() {
        bridge(launch(null)).postMessage(OPENDY);
        assertNull(nextStarted());
    }
}
