/*
 * Checks each permission against the activity. When some are missing, it returns an Observable
 * that, on each subscription, adds a new fragment carrying the missing names. That fragment asks
 * for them in onCreate, passes one combined result to the subscriber's emitter, and then removes
 * itself.
 */
package com.evdeza.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * request(...) emits true when every permission is granted, then completes. Granted ones answer at
 * once; the rest are asked through a headless fragment added to the activity.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        final ArrayList<String> need = new ArrayList<>();
        // Below API 23, permissions are granted at install, so need stays empty and the answer is
        // true at once.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) need.add(p);
            }
        }
        // Observable.just(true) emits and completes synchronously on subscribe, with no fragment
        // involved.
        if (need.isEmpty()) return Observable.just(true);
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                PermissionFragment fragment = new PermissionFragment();
                // The emitter is held in a field, not in the arguments, so only this instance can
                // answer; a re-created fragment has none.
                fragment.emitter = emitter;
                Bundle args = new Bundle();
                // need is computed once inside request(); it is not rechecked for each
                // subscription.
                args.putStringArrayList("permissions", need);
                fragment.setArguments(args);
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state; the fragment has no view and carries the TAG.
                activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            }
        });
    }

    public static class PermissionFragment extends Fragment {
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            List<String> list = getArguments().getStringArrayList("permissions");
            // 进程重建后没有订阅者，直接移除
            if (emitter == null) done();
            else requestPermissions(list.toArray(new String[0]), 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty grantResults means the request was interrupted, so it counts as not
            // granted. Example: {GRANTED, DENIED} gives false.
            boolean all = grantResults.length > 0;
            for (int r : grantResults) all &= r == PackageManager.PERMISSION_GRANTED;
            if (emitter != null) {
                emitter.onNext(all);
                emitter.onComplete();
            }
            done();
        }

        private void done() {
            // Removes the fragment from the activity, again tolerating a saved state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
