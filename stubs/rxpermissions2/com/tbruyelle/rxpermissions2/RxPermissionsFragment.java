// Part of the RxPermissions stand-in (com.tbruyelle.rxpermissions2): the headless Fragment that asks for
// permissions and hands back whether all were granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class RxPermissionsFragment extends Fragment {
    private static final int FIRST_CODE = 42;

    interface Result {
        void onResult(boolean granted);
    }

    /**
     * Unlike the library's fragment, this one is not retained, so pending lasts only as long as
     * this instance.
     */
    private final Map<Integer, Result> pending = new HashMap<>();
    private int nextCode = FIRST_CODE;

    void request(String[] permissions, Result result) {
        int code = nextCode++;
        pending.put(code, result);
        requestPermissions(permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Result result = pending.remove(requestCode);
        if (result == null) return;
        boolean all = grantResults.length == permissions.length;
        for (int g : grantResults) {
            all &= g == PackageManager.PERMISSION_GRANTED;
        }
        result.onResult(all);
    }
}
