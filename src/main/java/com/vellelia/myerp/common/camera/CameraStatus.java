/*
 * Camera modes; toString returns the numeric code, so IDLE prints "3".
 */
package com.vellelia.myerp.common.camera;

enum CameraStatus {
    RECORDING(1), REPLAYING(2), IDLE(3);
    private int code;

    CameraStatus(int code) {
        this.code = code;
    }

    @Override
    public final String toString() {
        return String.valueOf(code);
    }
};
