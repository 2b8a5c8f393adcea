// Stand-in for the Douyin open SDK (not served by the registries here): supported when the Douyin app
// is installed; openRecordPage starts that app with the request's fields as intent extras.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.douyin.model.OpenRecord;

public class DouYinOpenApi {
    static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean isSupportOpenRecordPage() {
        return activity.getPackageManager().getLaunchIntentForPackage(DOUYIN_PACKAGE) != null;
    }

    public boolean openRecordPage(OpenRecord.Request request) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(DOUYIN_PACKAGE);
        if (intent == null) {
            return false;
        }
        if (request.extras != null) {
            intent.putExtras(request.extras);
        }
        if (request.mMicroAppInfo != null) {
            request.mMicroAppInfo.putExtras(intent);
        }
        intent.putExtra("state", request.mState);
        activity.startActivity(intent);
        return true;
    }
}
