/*
 * Overlay renderer for selected key backgrounds, the more-keys popup and key previews, all drawn
 * by a native object. Its theme is the subset of WokeResources key backgrounds covering a key with
 * code -18, plus the popup patch. The theme is resent whenever the surface is created. Every show
 * and hide call is dropped while ready() is false.
 */
package com.privolor.keyboard.woke;

import android.graphics.Bitmap;
import android.widget.TextView;

import viewutil.ViewUtils;

import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.Keyboard;
import com.privolor.keyboard.woke.WokeResources.KeyBg;
import com.privolor.keyboard.woke.WokeResources.NPatch;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class WokeOverlayRenderer extends WokeRenderer {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        tryUpdateTheme();
    }

    @Override
    protected void updateTheme() {
        // With no key backgrounds, neither the filtered list nor the popup patch is sent.
        if (WokeResources.keyBgs == null) {
            return;
        }
        List<KeyBg> shiftKeys = new ArrayList();
        // Example: a KeyBg whose keys have codes 32 and -18 is kept, and the break ends the scan
        // of its keys, so it is added once even if several match.
        for (KeyBg keyBg : WokeResources.keyBgs) {
            for (Key key: keyBg.keys) {
                if (key.getCode() == -18) {
                    shiftKeys.add(keyBg);
                    break;
                }
            }
        }
        nativeSetKeyBgs(nativeObj, shiftKeys.toArray(new KeyBg[shiftKeys.size()]));
        nativeSetMoreKeysBg(nativeObj, WokeResources.popupPatch);
    }

    public void showMoreKeys(Keyboard keyboard, Bitmap image, float x, float y) {
        if (!ready()) return;
        nativeShowMoreKeys(nativeObj, keyboard, image, x, y);
    }

    public void hideMoreKeys() {
        if (!ready()) return;
        nativeHideMoreKeys(nativeObj);
    }

    public void showKeyPreview(
            Key key,
            int keyState,
            TextView previewView,
            int left,
            int top,
            int width,
            int height) {
        if (!ready()) return;
        // The preview view is rendered at the given size into a new bitmap, which is recycled
        // right after the native call returns.
        Bitmap bitmap = ViewUtils.renderToBitmap(previewView, width, height);
        nativeShowKeyPreview(nativeObj, key.getCode(), keyState, bitmap,
                left, top, width, height);
        bitmap.recycle();
    }

    public void hideKeyPreview(int code) {
        if (!ready()) return;
        nativeHideKeyPreview(nativeObj, code);
    }

    public void hideAllKeyPreviews() {
        if (!ready()) return;
        nativeHideAllKeyPreviews(nativeObj);
    }

    private native void nativeShowMoreKeys(long nativeObj, Keyboard keyboard, Bitmap image, float x, float y);
    private native void nativeHideMoreKeys(long nativeObj);
    private native void nativeSetMoreKeysBg(long nativeObj, NPatch bg);
    private native void nativeShowKeyPreview(long nativeObj, int code, int keyState, Bitmap image, int left, int top, int width, int height);
    private native void nativeHideKeyPreview(long nativeObj, int code);
    private native void nativeHideAllKeyPreviews(long nativeObj);
}
