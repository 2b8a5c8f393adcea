/*
 * Reads build settings from the application's manifest meta-data and package info. The AGENT,
 * BRAND_ID and CHN_ID getters all go through getMetaData, which returns "" when the bundle, the
 * key or the package is missing. getVersionName logs any failure and returns "", and
 * getVersionCode is handed to MainActivity.
 */
package com.cf.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.cf.fenxiao.MainActivity;

public class H5Utils {

    // the channel id, the <meta-data> AGENT of the manifest
    public static String getAgent(Context context) {
        return getMetaData(context, "AGENT");
    }

    public static String getBrandId(Context context) {
        return getMetaData(context, "BRAND_ID");
    }

    public static String getId(Context context) {
        return getMetaData(context, "CHN_ID");
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
            return "";
        }
    }

    public static String getVersionCode(Context context) {
        return MainActivity.getAppVersionCode(context);
    }

    // a value that looks like a number comes back as an Integer: taken as text whatever its type
    public static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            // The null check comes first because String.valueOf on a null Object gives the text
            // "null". For example, a missing BRAND_ID yields "", and 10001 yields "10001".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
