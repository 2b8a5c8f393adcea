// Stand-in for the UMeng analytics SDK (not served by the registries here): no server; each call is
// logged under the tag "UMeng" with its values.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMeng", "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
