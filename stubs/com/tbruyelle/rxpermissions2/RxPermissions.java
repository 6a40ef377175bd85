// Stand-in for RxPermissions (the library is not served): it asks for the missing permissions
// through a child fragment and emits one combined result.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private final Fragment mFragment;

    public RxPermissions(Fragment fragment) {
        mFragment = fragment;
    }

    public Observable<Permission> requestEachCombined(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (mFragment.requireContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(new Permission(TextUtils.join(", ", permissions), true, false));
        }
        RequestFragment request = new RequestFragment();
        mFragment.getChildFragmentManager().beginTransaction().add(request, "RxPermissions").commitNow();
        // Only the missing permissions go into this request, so the emitted name lists just those,
        // unlike RxPermissions, whose combined result names every requested permission.
        request.requestPermissions(missing.toArray(new String[0]), 42);
        return request.mResult;
    }

    public static class RequestFragment extends Fragment {
        private final PublishSubject<Permission> mResult = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = true;
            boolean rationale = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            mResult.onNext(new Permission(TextUtils.join(", ", permissions), granted, rationale));
            mResult.onComplete();
        }
    }
}
