/*
 * Runs as a short-lived Activity that asks for the permissions named in its launching intent's
 * "permissions" string array, then starts Xiaomi push through App.get().initMiPush() once the user
 * has granted at least one of them. Below API 23 it returns from onCreate without requesting
 * anything. If every permission is already granted, no request is made, and
 * onRequestPermissionsResult never runs or finishes the Activity.
 */
package com.cytelix.piaoquanvideoplus.push.xiaomi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.cytelix.piaoquanvideoplus.App;

public class PermissionActivity extends Activity {
    /**
     * Request code checked in onRequestPermissionsResult, so that results from other requests are
     * ignored.
     */
    private static final int PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.M) {
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra("permissions");

        for (int i=0;i<permissions.length;i++){
            if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                // The full array is requested as soon as any one permission is missing, not just
                // the missing ones.
                this.requestPermissions(permissions, PERMISSION_REQUEST);
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            boolean hasPermission = false;
            // A single granted entry is enough; for example, results {granted, denied} still start
            // push.
            for (int i=0;i<grantResults.length;i++){
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                }
            }
            if (hasPermission){
                App.get().initMiPush();
            }
            // The Activity finishes only after a result with this request code arrives.
            finish();
        }
    }
}
