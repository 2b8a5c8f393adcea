/*
 * Runs one storage permission request. requestPermission keeps the listener in a static field and
 * starts this activity, onCreate asks the system, and the answer carrying REQUEST_CODE hands off
 * to the listener and finishes. The grant results are never read, so the listener also runs after
 * a denial.
 */
package com.cf.fenxiao;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// a translucent activity that asks for the storage permission, then calls the listener once the user has answered
public class PermissionActivity extends Activity {
    private static final int REQUEST_CODE = 1;
    private static RequestListener listener;

    public interface RequestListener {
        void onRequestCallback();
    }

    public static void requestPermission(Activity activity, RequestListener requestListener) {
        listener = requestListener;
        activity.startActivity(new Intent(activity, PermissionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // The listener is taken and cleared before the call, so a repeated result can't run it
            // twice. A second requestPermission before an answer replaces the first listener.
            RequestListener callback = listener;
            listener = null;
            if (callback != null) {
                callback.onRequestCallback();
            }
            finish();
        }
    }
}
