package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** What a guest's device reports about itself when it enters without an account. */
data class VisitorDataInput(
    val other_info_type: Int? = null,
    val fingerprinter: String? = null,
    val supported_fonts: String? = null,
    val device_resolution: String? = null,
    val system_language: String? = null,
    val time_zone: String? = null,
    val device_flag: String? = null
)
