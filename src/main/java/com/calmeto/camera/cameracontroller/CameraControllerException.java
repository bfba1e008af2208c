/*
 * Checked exception thrown by the camera controller's preview-binding methods.
 */
package com.calmeto.camera.cameracontroller;

public class CameraControllerException extends Exception {

    public CameraControllerException() {
    }

    private static final long serialVersionUID = 7904697847749213106L;
}
