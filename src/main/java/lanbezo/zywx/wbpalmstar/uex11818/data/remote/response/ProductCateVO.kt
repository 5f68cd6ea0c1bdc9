/*
 * Holds a product category as an integer id and a display name.
 */
package lanbezo.zywx.wbpalmstar.uex11818.data.remote.response

data class ProductCateVO(
    val id: Int,
    val name: String,
)
