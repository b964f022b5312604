// Stand-in for the Facebook SDK's CallbackManager (com.facebook): the activity or fragment hands
// its activity results to it, and it passes those of Facebook requests to the registered callbacks.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
