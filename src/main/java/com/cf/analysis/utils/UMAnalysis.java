package com.cf.analysis.utils;

import android.content.Context;

import com.cf.utils.H5Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UMAnalysis {

    // the app key is the <meta-data> UMENG_APPKEY of the manifest, the channel the agent
    public static void init(Context context) {
        UMConfigure.init(context, H5Utils.getMetaData(context, "UMENG_APPKEY"), H5Utils.getAgent(context), UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void exit(Context context) {
        MobclickAgent.onKillProcess(context);
    }
}
