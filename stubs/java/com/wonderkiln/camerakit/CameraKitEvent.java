// Stand-in for CameraKit (which no registry serves here) with only the members the app calls.
package com.wonderkiln.camerakit;

public class CameraKitEvent {

    public static final String TYPE_CAMERA_OPEN = "CameraKitEvent.TYPE_CAMERA_OPEN";

    private final String type;

    public CameraKitEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
