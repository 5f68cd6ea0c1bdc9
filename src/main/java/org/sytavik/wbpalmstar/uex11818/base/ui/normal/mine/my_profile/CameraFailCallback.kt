package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile

import app.common.ImagePicker
import logging.AppLogger

/**
 * Camera failures are only logged; the user gets no message and onStart does nothing.
 */
class CameraFailCallback : ImagePicker.PickerCallback {
    override fun onStart() {}
    override fun onFail() {
        AppLogger.warn("Open camera fail...")
    }
}
