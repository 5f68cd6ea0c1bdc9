package org.sytavik.wbpalmstar.uex11818.base.data.enum_

/** The server's on/off flags: 1 is open, 0 is closed. */
enum class SwitchStatus(val value: Int) {
    CLOSE(0),
    OPEN(1)
}
