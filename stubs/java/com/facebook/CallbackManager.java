// Stand-in for the Facebook SDK: the stand-in login and share answer in place, so no activity result is pending.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; the real manager passes activity results on to registered
                    // callbacks.
                    return false;
                }
            };
        }
    }
}
