// Stand-in for the image cropper (com.canhub.cropper, android-image-cropper; 4.5.0 on Maven Central needs
// kotlinx-coroutines, viewbinding and exifinterface, absent here, and lacks the option setters the code calls):
// CropImageOptions, the crop settings the code sets.
package com.canhub.cropper;

import java.io.Serializable;

public class CropImageOptions implements Serializable {
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public boolean fixAspectRatio;
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public boolean imageSourceIncludeGallery = true;
    public boolean imageSourceIncludeCamera = true;
}
