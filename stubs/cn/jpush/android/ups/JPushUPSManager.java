// Stand-in for the JPush Android push client (not served by the registries here): registers this
// device without a server, with an id made once and kept, and answers the callback with that id.
package cn.jpush.android.ups;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import java.util.UUID;

public class JPushUPSManager {

    public static void registerToken(Context context, String appKey, String appSecret, String token, UPSRegisterCallBack callBack) {
        String id = JPushInterface.getRegistrationID(context);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPreferences prefs = context.getSharedPreferences(JPushInterface.PREFS, Context.MODE_PRIVATE);
            prefs.edit().putString(JPushInterface.KEY, id).apply();
        }
        if (callBack != null) {
            callBack.onResult(new TokenResult(id));
        }
    }
}
