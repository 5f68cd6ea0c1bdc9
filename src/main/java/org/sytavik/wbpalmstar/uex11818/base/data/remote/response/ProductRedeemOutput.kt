/*
 * Response body with an optional list of ProductRedeem rows added to the BaseOutput fields.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductRedeemOutput (
    var rows: List<ProductRedeem>? = null
) : BaseOutput()
