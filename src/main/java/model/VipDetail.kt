package model

/** A card of the VIP detail page: its marker colour, title, and optional subtitle, text and numbered points. */
data class VipDetail(
    val background: Int,
    val title: String,
    val subtitle: String? = null,
    val description: String? = null,
    val features: List<String>? = null,
)
