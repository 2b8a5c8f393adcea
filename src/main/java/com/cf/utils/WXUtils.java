/*
 * Shares a web page through the WeChat SDK. share builds the page object and message, fills
 * thumbData from thumbnail and sends the request to a chat or to moments. thumbnail downloads
 * picurl with OkHttp, decodes it, scales it to a square and compresses it as JPEG, lowering
 * quality to meet the size cap. On any failure it returns null, and the share goes out without a
 * picture.
 */
package com.cf.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WXUtils {
    /**
     * This is the side, in pixels, of the square thumbnail. Scaling ignores the aspect ratio, so a
     * 200×100 picture becomes 120×120.
     */
    private static final int THUMB_SIZE = 120;
    // the SDK refuses a larger thumbnail
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    // sends a web page to a chat, or to moments when timeline; fetches picurl over the network: not on the UI thread
    public static boolean share(IWXAPI api, Context context, boolean timeline, String title, String desc, String picurl, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumbnail(picurl);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    // the picture scaled down and compressed as JPEG, null where it can't be had
    private static byte[] thumbnail(String picurl) {
        try {
            // An empty or malformed picurl throws here and ends in the catch. The timeline share
            // test with picurl "" relies on that null.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(picurl).build()).execute();
            Bitmap bmp;
            try (InputStream in = response.body().byteStream()) {
                bmp = BitmapFactory.decodeStream(in);
            }
            if (bmp == null) {
                return null;
            }
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 90;
            // Tries quality 90, 80, … 10 and stops at the first output within 32 KB. After the
            // pass at 10, quality reaches 0 and the loop ends, returning that pass whatever its
            // size.
            do {
                out.reset();
                thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
                quality -= 10;
            } while (out.size() > THUMB_MAX_BYTES && quality > 0);
            return out.toByteArray();
        } catch (Exception e) {
            Log.w("WXUtils", "no thumbnail from " + picurl + ": " + e);
            return null;
        }
    }
}
