// Stand-in for the Douyin open SDK (not served by the registries here): the micro app to open.
package com.bytedance.sdk.open.aweme.base;

import android.content.Intent;

public class MicroAppInfo {
    private String appId;
    private String appTitle;
    private String description;
    private String appUrl;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void putExtras(Intent intent) {
        intent.putExtra("micro_app_id", appId);
        intent.putExtra("micro_app_title", appTitle);
        intent.putExtra("micro_app_description", description);
        intent.putExtra("micro_app_url", appUrl);
    }
}
