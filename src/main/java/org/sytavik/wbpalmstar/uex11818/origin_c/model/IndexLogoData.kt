/*
 * Holds the unselected and selected image paths, mapped from the "default_path" and
 * "selected_path" JSON keys.
 */
package org.sytavik.wbpalmstar.uex11818.origin_c.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class IndexLogoData(
  @Json(name = "default_path")
  public val defaultPath: String?,
  @Json(name = "selected_path")
  public val selectedPath: String?
)
