// Stand-in for Firebase ML Vision (which no registry serves here) with only the members the app calls.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

public class FirebaseVisionImage {

    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    // Read by the barcode detector.
    public Bitmap getBitmap() {
        return bitmap;
    }
}
