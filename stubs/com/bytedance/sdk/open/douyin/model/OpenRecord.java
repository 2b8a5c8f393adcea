// Stand-in for the Douyin open SDK (not served by the registries here).
package com.bytedance.sdk.open.douyin.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MicroAppInfo;

public class OpenRecord {

    public static class Request {
        public MicroAppInfo mMicroAppInfo;
        public Bundle extras;
        public String mState;
    }
}
