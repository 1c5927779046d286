// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): request(...) asks the Activity for the
// permissions through a headless Fragment and emits one Boolean, true only when all are granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        this.activity = fragment.requireActivity();
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                // With no permissions the loop leaves all true and the stub emits true;
                // RxPermissions throws IllegalArgumentException for an empty list.
                boolean all = true;
                for (String p : permissions) {
                    all &= isGranted(p);
                }
                if (all) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
                if (fragment == null) {
                    fragment = new RxPermissionsFragment();
                    fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
                }
                fragment.request(permissions, new RxPermissionsFragment.Result() {
                    @Override
                    public void onResult(boolean granted) {
                        emitter.onNext(granted);
                        emitter.onComplete();
                    }
                });
            }
        });
    }
}
