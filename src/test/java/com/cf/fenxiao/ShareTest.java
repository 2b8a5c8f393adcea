/*
 * Posts share messages through the bridge and checks the intent the WeChat SDK starts, reading
 * title, link, scene and thumbnail from its extras. shareTextToWeChatFriend is checked through the
 * chooser it starts, and a share's return through the javascript: URL loaded into the page.
 */
package com.cf.fenxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.cf.bean.Message;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;

// sharing to WeChat and telling the page
public class ShareTest extends AppTestBase {

    private Intent share(String handlename, String picurl) {
        bridge(launch(null)).postMessage("{\"handlename\":\"" + handlename + "\",\"title\":\"Ep 1\",\"desc\":\"d\","
                + "\"picurl\":\"" + picurl + "\",\"url\":\"https://h5.example/s\"}");
        Intent started = nextStarted();
        // The SDK delivers the request to WeChat's entry activity, with the message fields as
        // named extras.
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", started.getComponent().getClassName());
        assertEquals("Ep 1", started.getStringExtra("_wxobject_title"));
        assertEquals("https://h5.example/s", started.getStringExtra("_wxwebpageobject_webpageUrl"));
        return started;
    }

    @Test
    public void shareSendsTheWebPageToAChatWithItsThumbnail() throws Exception {
        // A served PNG gives the share a thumbnail, and the "share" message sends to a chat.
        Intent started = share("share", serve("/p.png", png()));
        assertEquals(SendMessageToWX.Req.WXSceneSession, started.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertNotNull(started.getByteArrayExtra("_wxobject_thumbdata"));
    }

    @Test
    public void sharePyqSendsToMomentsWithoutAThumbnailWhereThereIsNone() {
        // An empty picurl leaves no thumbnail, yet the share still goes out, to moments for
        // share_pyq.
        Intent started = share("share_pyq", "");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, started.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertNull(started.getByteArrayExtra("_wxobject_thumbdata"));
    }

    @Test
    public void shareTextToWeChatFriendAimsAChooserAtMoments() {
        MainActivity activity = launch(null);
        Message message = new Message();
        message.title = "Ep 2";
        message.shareUrl = "https://h5.example/2";
        message.thumbnail = Uri.parse("content://x/thumb.jpg");
        activity.shareTextToWeChatFriend(activity, message);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent aimed at WeChat's moments screen. Its text is the title
        // and link on two lines, and the thumbnail URI is the stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", send.getComponent().getClassName());
        assertEquals("Ep 2\nhttps://h5.example/2", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(message.thumbnail, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aFinishedShareIsToldToThePage() {
        MainActivity activity = launch(null);
        // A result for request code 10101, even with result code 0, makes the activity post a
        // share success message to the page through a javascript: URL.
        activity.onActivityResult(10101, 0, null);
        String loaded = web(activity).getLastLoadedUrl();
        assertTrue(loaded.startsWith("javascript:window.postMessage('"));
        assertTrue(loaded.contains("\"handlename\":\"share\"") && loaded.contains("\"callback\":\"success\""));
    }
}
