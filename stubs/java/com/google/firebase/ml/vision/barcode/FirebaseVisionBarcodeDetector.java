// Stand-in for Firebase ML Vision (which no registry serves here) with only the members the app calls.
// Decoding is done by ZXing on one background daemon thread; the Task's listeners run, as with
// any play-services Task, on the main thread unless an executor is given.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseVisionBarcodeDetector {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FirebaseVisionBarcodeDetector");
        thread.setDaemon(true);
        return thread;
    });

    private final FirebaseVisionBarcodeDetectorOptions options;

    // Public only so FirebaseVision, in another package, can make one.
    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        this.options = options;
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        return Tasks.call(EXECUTOR, () -> decode(image.getBitmap()));
    }

    private List<FirebaseVisionBarcode> decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, FirebaseVisionBarcode.toZxing(options.getFormats()));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        try {
            Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binary, hints);
            for (Result result : results) {
                barcodes.add(new FirebaseVisionBarcode(result.getText(), FirebaseVisionBarcode.fromZxing(result.getBarcodeFormat())));
            }
        } catch (NotFoundException e) {
            // No barcode in the image.
        }
        return barcodes;
    }
}
