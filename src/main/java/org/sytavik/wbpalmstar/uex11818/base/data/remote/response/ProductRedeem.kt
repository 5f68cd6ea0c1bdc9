package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import android.os.Parcel
import android.os.Parcelable

/**
 * A redemption (an order of the points mall): the product, its type (see [ProductType]), points
 * spent, the fund value, the order's status (see [ProductStatus]), when it was placed (ms) and the
 * receiver it goes to.
 */
data class ProductRedeem(
    val id: Int?,
    val orderNo: String?,
    val productId: Int?,
    val productName: String?,
    val imageUrl: String?,
    val type: Int?,
    val totalPoints: Double?,
    val price: Double?,
    val status: Int?,
    val addTime: Long?,
    val customerName: String?,
    val customerPhone: String?,
    val customerAddress: String?,
    val remark: String?,
) : Parcelable {

    val productType: ProductType?
        get() = ProductType.toEnum(type)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        listOf(id, orderNo, productId, productName, imageUrl, type, totalPoints, price, status, addTime, customerName, customerPhone, customerAddress, remark)
            .forEach { parcel.writeValue(it) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ProductRedeem> {
        private val loader = ProductRedeem::class.java.classLoader
        override fun createFromParcel(parcel: Parcel): ProductRedeem {
            fun <T> read(): T = @Suppress("UNCHECKED_CAST") (parcel.readValue(loader) as T)
            return ProductRedeem(read(), read(), read(), read(), read(), read(), read(), read(), read(), read(), read(), read(), read(), read())
        }
        override fun newArray(size: Int): Array<ProductRedeem?> = arrayOfNulls(size)
    }
}
