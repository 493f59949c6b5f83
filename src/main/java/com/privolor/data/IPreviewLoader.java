/*
 * Loads a preview image into the given ImageView and passes a Boolean result to the callback.
 */
package com.privolor.data;

import android.widget.ImageView;

import app.util.Callback2;

public interface IPreviewLoader {
  void loadPreviewInto(ImageView imageView, Callback2<Boolean> callback);
}
