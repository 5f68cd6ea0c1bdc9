package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile

import app.common.ImagePicker
import logging.AppLogger

/**
 * Camera failures are only logged; the user gets no message and onSuccess does nothing.
 */
class CameraFailCallback : ImagePicker.PickerCallback {
    override fun onSuccess() {}
    override fun onFailure() {
        AppLogger.warn("Open camera fail...")
    }
}
