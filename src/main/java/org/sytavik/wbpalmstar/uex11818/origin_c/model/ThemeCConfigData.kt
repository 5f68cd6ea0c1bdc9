package org.sytavik.wbpalmstar.uex11818.origin_c.model

import com.squareup.moshi.JsonClass

/**
 * Either section may be missing from the JSON, and it is then null.
 */
@JsonClass(generateAdapter = true)
public data class ThemeCConfigData(
  public val menu: ConfigMenuData?,
  public val toolbar: ConfigToolbarData?
)
