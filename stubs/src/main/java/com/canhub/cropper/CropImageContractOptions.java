// Stand-in for the image cropper (com.canhub.cropper, android-image-cropper 4.x) CropImageContractOptions: the
// image to crop (null: the user picks one) and the crop settings.
package com.canhub.cropper;

import android.net.Uri;

public class CropImageContractOptions {
    private final Uri uri;
    private final CropImageOptions cropImageOptions;

    public CropImageContractOptions(Uri uri, CropImageOptions cropImageOptions) {
        this.uri = uri;
        this.cropImageOptions = cropImageOptions;
    }

    public Uri getUri() {
        return uri;
    }

    public CropImageOptions getCropImageOptions() {
        return cropImageOptions;
    }

    public CropImageContractOptions setAspectRatio(int aspectRatioX, int aspectRatioY) {
        cropImageOptions.aspectRatioX = aspectRatioX;
        cropImageOptions.aspectRatioY = aspectRatioY;
        cropImageOptions.fixAspectRatio = true;
        return this;
    }

    public CropImageContractOptions setGuidelines(CropImageView.Guidelines guidelines) {
        cropImageOptions.guidelines = guidelines;
        return this;
    }

    public CropImageContractOptions setImageSource(boolean includeGallery, boolean includeCamera) {
        cropImageOptions.imageSourceIncludeGallery = includeGallery;
        cropImageOptions.imageSourceIncludeCamera = includeCamera;
        return this;
    }
}
