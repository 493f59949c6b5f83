// Stand-in for the Facebook SDK (facebook-core) com.facebook.CallbackManager: records the activity results it is
// handed; no Facebook dialog is ever opened here, so it never has a callback to run.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
