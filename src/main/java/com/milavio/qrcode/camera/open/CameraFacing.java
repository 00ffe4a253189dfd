/*
 * Enumerates the two directions a camera can face, BACK and FRONT.
 */
package com.milavio.qrcode.camera.open;

public enum CameraFacing {
    BACK,
    FRONT
}
