/*
 * Wraps a platform android.app.Fragment in a support-library Fragment and forwards result-based
 * activity calls to it, so the wrapped fragment receives results.
 */
package com.syrivan.skitudelibrary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class NativeFragmentWrapper extends Fragment {

    private android.app.Fragment nativeFragment;

    public NativeFragmentWrapper() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Lint is suppressed here because Android recreates fragments through the no-argument
     * constructor, which leaves nativeFragment null.
     */
    @SuppressLint("ValidFragment")
    public NativeFragmentWrapper(android.app.Fragment nativeFragment) {
        this.nativeFragment = nativeFragment;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        nativeFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding is skipped while nativeFragment is null.
        if (nativeFragment != null) {
            nativeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
