// Stand-in for CameraKit (which no registry serves here) with only the members the app calls.
// There is no camera: captureImage() hands out, once each and in name order, the png/jpg/jpeg
// files of the folder named by the system property "camerakit.frames" (read at each call), and a
// blank frame when no file is waiting, as a camera always returns a picture.
// Listener callbacks are posted to the main Looper.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout {

    private static final String FRAMES_PROPERTY = "camerakit.frames";
    private static final int BLANK_WIDTH = 640;
    private static final int BLANK_HEIGHT = 480;

    private final List<CameraKitEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean started;
    private volatile int flash = CameraKit.Constants.FLASH_OFF;
    private String framesFolder;
    private int nextFrame;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCameraKitListener(CameraKitEventListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        CameraKitEvent event = new CameraKitEvent(CameraKitEvent.TYPE_CAMERA_OPEN);
        mainHandler.post(() -> {
            for (CameraKitEventListener listener : listeners) {
                listener.onEvent(event);
            }
        });
    }

    public void stop() {
        started = false;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public void captureImage() {
        if (!started) {
            return;
        }
        Bitmap bitmap = null;
        File frame = takeNextFrame();
        if (frame != null) {
            try {
                // decodeFile fails on Java 17 under native graphics; the bytes decode in both modes.
                byte[] bytes = Files.readAllBytes(frame.toPath());
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                // An unreadable file gives a blank frame.
            }
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(BLANK_WIDTH, BLANK_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
        }
        CameraKitImage image = new CameraKitImage(bitmap);
        mainHandler.post(() -> {
            for (CameraKitEventListener listener : listeners) {
                listener.onImage(image);
            }
        });
    }

    // The index restarts when the property names a different folder.
    private synchronized File takeNextFrame() {
        String folder = System.getProperty(FRAMES_PROPERTY);
        if (folder == null || folder.isEmpty()) {
            return null;
        }
        if (!folder.equals(framesFolder)) {
            framesFolder = folder;
            nextFrame = 0;
        }
        File[] frames = new File(folder).listFiles((dir, name) -> {
            String lower = name.toLowerCase();
            return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        });
        if (frames == null || nextFrame >= frames.length) {
            return null;
        }
        Arrays.sort(frames, (a, b) -> a.getName().compareTo(b.getName()));
        return frames[nextFrame++];
    }
}
