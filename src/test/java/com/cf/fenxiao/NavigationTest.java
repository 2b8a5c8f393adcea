/*
 * Drives MainActivity's WebViewClient, download listener, back key and exit message directly, then
 * checks started intents, toasts, go-back counts and dialogs. http and https stay in the WebView,
 * while other schemes leave it by intent. Back with no history and the exit message both show a
 * confirm dialog whose negative button keeps the activity.
 */
package com.cf.fenxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

// links, downloads and SSL errors in the WebView, back and exit
public class NavigationTest extends AppTestBase {

    @Test
    public void httpStaysInTheWebViewAndOtherSchemesOpenAnIntent() {
        MainActivity activity = launch(null);
        WebViewClient client = web(activity).getWebViewClient();
        // Returning false lets the WebView load the page itself, and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(view(activity), "https://h5.example/next"));
        assertNull(nextStarted());
        // Other schemes are taken over and sent as a view intent that carries the address
        // unchanged.
        assertTrue(client.shouldOverrideUrlLoading(view(activity), "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", nextStarted().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view(activity), "intent://open#Intent;scheme=wx;component=com.tencent.mm/.ui.LauncherUI;end"));
        Intent link = nextStarted();
        // An intent: URI is parsed, but its named component is dropped and BROWSABLE added, so
        // only activities that accept browser links can receive it.
        assertNull(link.getComponent());
        assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void anUnparsableLinkShowsAToastAndGoesBack() {
        MainActivity activity = launch(null);
        web(activity).setCanGoBack(true);
        // When the URI can't be parsed, the link is still taken, a toast shows and the WebView
        // goes back one page.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(view(activity), "intent:#Intent;zz=1;end"));
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(1, web(activity).getGoBackInvocations());
    }

    @Test
    public void aDownloadOpensTheUrlAndAnSslErrorCancels() {
        MainActivity activity = launch(null);
        // A download is handed to whatever handles a view intent for its address.
        web(activity).getDownloadListener().onDownloadStart("https://h5.example/f.zip", "ua", "", "application/zip", 10);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://h5.example/f.zip", view.getDataString());

        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // An untrusted certificate cancels the load.
        web(activity).getWebViewClient().onReceivedSslError(view(activity), handler,
                new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://h5.example/"));
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    private static void assertNoThanksKeepsTheActivity(MainActivity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's dismissal run before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesBackInThePageThenAsksBeforeLeaving() {
        MainActivity activity = launch(null);
        ShadowWebView web = web(activity);
        web.setCanGoBack(true);
        // With history, back steps back in the page and shows no dialog; without history, back
        // asks first.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertNoThanksKeepsTheActivity(activity);
    }

    @Test
    public void exitMessageAsksBeforeLeaving() {
        MainActivity activity = launch(null);
        bridge(activity).postMessage("{\"handlename\":\"exit\"}");
        assertNoThanksKeepsTheActivity(activity);
    }
}
