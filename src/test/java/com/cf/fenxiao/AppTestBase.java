/*
 * Gives the Robolectric tests one way in. launch builds and resumes MainActivity, and view, web
 * and bridge unwrap its X5 WebView into the platform view, that view's shadow and the object
 * registered as "CfJSInterface". The other helpers read started intents and logs, wait for
 * background work and serve bytes over HTTP. The server is made on first use and stopped after
 * each test.
 */
package com.cf.fenxiao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

// launches MainActivity under Robolectric and reaches its WebView and bridge as the page does
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static android.webkit.WebView view(MainActivity activity) {
        // The cast relies on the X5 view wrapping a platform WebView in this environment.
        return (android.webkit.WebView) activity.mWebView.getView();
    }

    static ShadowWebView web(MainActivity activity) {
        return shadowOf(view(activity));
    }

    static MainActivity.CfJavaScriptInterface bridge(MainActivity activity) {
        return (MainActivity.CfJavaScriptInterface) web(activity).getJavascriptInterface("CfJSInterface");
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    static boolean logged(String tag, String text) {
        // Matches a substring of any message under the tag, so a test can check one part of a
        // longer log line.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    // runs the main looper until what the app's own threads post there is done
    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds of 50 ms, about five seconds, idling the main looper each round so
        // that work posted from background threads runs. A condition still false after that fails
        // with "timed out".
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    // serves body at path on localhost, chunked (no Content-Length), as many servers send it
    String serve(String path, byte[] body) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, which is read back when the address is
            // built.
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.start();
        }
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }
}
