// Stand-in for CameraKit (which no registry serves here) with only the members the app calls.
package com.wonderkiln.camerakit;

public class CameraKit {

    public static class Constants {
        public static final int FLASH_OFF = 0;
        public static final int FLASH_TORCH = 3;
    }
}
