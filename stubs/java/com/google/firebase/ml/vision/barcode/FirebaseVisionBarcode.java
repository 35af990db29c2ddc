// Stand-in for Firebase ML Vision (which no registry serves here) with only the members the app calls.
// Also holds the one mapping between these format constants and ZXing's BarcodeFormat.
package com.google.firebase.ml.vision.barcode;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionBarcode {

    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    // FORMATS[i] is the constant for ZXING_FORMATS[i].
    private static final int[] FORMATS = {
        FORMAT_CODE_128, FORMAT_CODE_39, FORMAT_CODE_93, FORMAT_CODABAR, FORMAT_DATA_MATRIX,
        FORMAT_EAN_13, FORMAT_EAN_8, FORMAT_ITF, FORMAT_QR_CODE, FORMAT_UPC_A, FORMAT_UPC_E,
        FORMAT_PDF417, FORMAT_AZTEC,
    };
    private static final BarcodeFormat[] ZXING_FORMATS = {
        BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
        BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
        BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
        BarcodeFormat.AZTEC,
    };

    private final String rawValue;
    private final int format;

    FirebaseVisionBarcode(String rawValue, int format) {
        this.rawValue = rawValue;
        this.format = format;
    }

    public String getRawValue() {
        return rawValue;
    }

    public int getFormat() {
        return format;
    }

    // ZXing formats for a bit set of constants; 0 gives all of them.
    static List<BarcodeFormat> toZxing(int formats) {
        List<BarcodeFormat> out = new ArrayList<>();
        for (int i = 0; i < FORMATS.length; i++) {
            if (formats == 0 || (formats & FORMATS[i]) != 0) {
                out.add(ZXING_FORMATS[i]);
            }
        }
        return out;
    }

    // The constant for a ZXing format, or 0 if it has none.
    static int fromZxing(BarcodeFormat zxingFormat) {
        for (int i = 0; i < ZXING_FORMATS.length; i++) {
            if (ZXING_FORMATS[i] == zxingFormat) {
                return FORMATS[i];
            }
        }
        return 0;
    }
}
