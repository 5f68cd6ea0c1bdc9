package org.sytavik.wbpalmstar.uex11818.origin_c.model

import com.squareup.moshi.JsonClass

/**
 * Either section may be missing from the JSON, and it is then null.
 */
@JsonClass(generateAdapter = true)
public data class ThemeCConfigData(
  public val menu: ConfigMenuData?,
  public val toolbar: ConfigToolbarData?,
  /** Whether the bottom bar takes its icons from the custom online resources. */
  public val navigationBar: Boolean? = null,
  /** The home page's background colour ("bg_color"). */
  public val bgColor: String? = null,
  /** The toolbar's info area colour ("bg_top_info_color"). */
  public val bgTopInfoColor: String? = null
)
