// Stand-in for CameraKit (which no registry serves here) with only the members the app calls.
package com.wonderkiln.camerakit;

public class CameraKitError {
}
