// Stand-in for the image cropper (com.canhub.cropper, android-image-cropper 4.x) CropImageContract: opens the
// system picker for an image (when no image is given), then crops the picked image to the largest centred area of
// the set aspect ratio and hands back the cropped image's URI (a PNG in the app's cache).
package com.canhub.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageContract extends ActivityResultContract<CropImageContractOptions, CropImageView.CropResult> {

    private Context context;
    private CropImageContractOptions input;

    @Override
    public Intent createIntent(Context context, CropImageContractOptions input) {
        this.context = context.getApplicationContext();
        this.input = input;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    @Override
    public CropImageView.CropResult parseResult(int resultCode, Intent intent) {
        Uri picked = input != null && input.getUri() != null ? input.getUri() : intent == null ? null : intent.getData();
        if (resultCode != Activity.RESULT_OK || picked == null || context == null) {
            return new CropImageView.CropResult(picked, null, new Exception("Cropping has been cancelled by the user"));
        }
        Bitmap source = CropImageView.decode(context, picked);
        if (source == null) {
            return new CropImageView.CropResult(picked, null, new IOException("Failed to load the image: " + picked));
        }
        CropImageOptions options = input.getCropImageOptions();
        Bitmap cropped = options.fixAspectRatio ? CropImageView.centreCrop(source, options.aspectRatioX, options.aspectRatioY) : source;
        File file = new File(context.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return new CropImageView.CropResult(picked, null, e);
        }
        return new CropImageView.CropResult(picked, Uri.fromFile(file), null);
    }
}
