// Stand-in for Firebase ML Vision (which no registry serves here) with only the members the app calls.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcodeDetectorOptions {

    private final int formats;

    private FirebaseVisionBarcodeDetectorOptions(int formats) {
        this.formats = formats;
    }

    // Bit set of FirebaseVisionBarcode.FORMAT_* values; 0 means every format.
    int getFormats() {
        return formats;
    }

    public static class Builder {

        private int formats;

        public Builder setBarcodeFormats(int format, int... more) {
            formats = format;
            for (int f : more) {
                formats |= f;
            }
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(formats);
        }
    }
}
