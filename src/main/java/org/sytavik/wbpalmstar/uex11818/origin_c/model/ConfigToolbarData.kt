/*
 * Register and login backgrounds share IndexBgData, and either may be null.
 */
package org.sytavik.wbpalmstar.uex11818.origin_c.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigToolbarData(
    val register: IndexBgData?,
    val login: IndexBgData?
)
