// Stand-in for CameraKit (which no registry serves here) with only the members the app calls.
package com.wonderkiln.camerakit;

import android.graphics.Bitmap;

public class CameraKitImage {

    private final Bitmap bitmap;

    public CameraKitImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
