package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stands in for android-cropimage's CropImageIntentBuilder (not served by any Maven registry).
 * Builds the crop intent: source image as data, output size, aspect and quality as extras, the
 * cropped picture written to saveUri.
 */
public class CropImageIntentBuilder {
    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private int outputQuality = 100;
    private Uri sourceImage;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public void setOutputQuality(int outputQuality) {
        this.outputQuality = outputQuality;
    }

    public void setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
    }

    public Intent getIntent(Context context) {
        // Here context is unused and the crop action is implicit, unlike android-cropimage, whose
        // intent names the library's own CropImage activity.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceImage, "image/*");
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("output", saveUri);
        intent.putExtra("outputQuality", outputQuality);
        return intent;
    }
}
