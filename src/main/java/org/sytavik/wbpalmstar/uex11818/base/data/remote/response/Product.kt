/*
 * Carries one product's data, with mostly nullable fields, and lets it be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle fields in the
 * same order. Each nullable number is preceded by an int flag, 0 for null and 1 for present, while
 * strings are written directly. CREATOR rebuilds a Product through the Parcel constructor, and the
 * helper methods derive sale and purchase-limit state from the raw fields.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import android.os.Parcel
import android.os.Parcelable

data class Product(
    val cateId: String?,
    val desc: String?,
    val discount: Double?,
    val id: Int?,
    val imgList: List<Image>?,
    val isLimitSale: Int?,
    val limitSaleEnd: Long?,
    val limitSaleStart: Long?,
    val memberLimit: Int?,
    val name: String,
    val points: String?,
    val price: Double?,
    val realPoints: String?,
    val remark: String?,
    val stock: Int?,
    val type: Int?,
    val validCheckPercentage: String?,
    val purchasedQuantity: Int?
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel wrote them. A flag of 0 yields null without
     * reading a value, so any mismatch in order shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        // 处理对象集合
        if (parcel.readInt() == 0) null else {
            // The list is stored as a count followed by each Image in turn, so size images are
            // read back one after another from the same parcel.
            val size = parcel.readInt()
            MutableList(size) { Image.createFromParcel(parcel) }
        },
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    /**
     * Recomputed from type through ProductType.toEnum on every access rather than stored.
     */
    val productType: ProductType?
        get() {
            return ProductType.toEnum(type)
        }

    /**
     * True when there is no start time, or when the start, in epoch milliseconds, has already
     * passed; e.g. a start of 1000 with a clock of 2000 gives true.
     */
    fun isStart() = limitSaleStart == null || limitSaleStart < System.currentTimeMillis()

    /**
     * A null discount counts as 0.0, so only a positive discount marks the product as on sale.
     */
    fun isOnSale() = (discount ?: 0.0) > 0

    fun isLimitPurchase(): Boolean {
        // With purchasedQuantity null or 0 the range is 1..0 and empty, so the result is false.
        // E.g. memberLimit 2 with purchasedQuantity 3 gives 2 in 1..3, which is true, while
        // memberLimit 5 gives false.
        val purchasedQuantityRange = IntRange(1, purchasedQuantity ?: 0)
        return memberLimit != null && memberLimit in purchasedQuantityRange
    }

    /**
     * Must stay in step with the Parcel constructor: adding or reordering a field here requires
     * the same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cateId)
        parcel.writeString(desc)
        if (discount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(discount)
        }
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        if (imgList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size is written before the items so the reader knows how many Image entries
            // follow.
            parcel.writeInt(imgList.size)
            for (i in imgList) {
                i.writeToParcel(parcel, flags)
            }
        }
        if (isLimitSale == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isLimitSale)
        }
        if (limitSaleEnd == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(limitSaleEnd)
        }
        if (limitSaleStart == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(limitSaleStart)
        }
        if (memberLimit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(memberLimit)
        }
        // name is non-null, so it is written without a flag and read back with !!.
        parcel.writeString(name)
        parcel.writeString(points)
        if (price == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(price)
        }
        parcel.writeString(realPoints)
        parcel.writeString(remark)
        if (stock == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(stock)
        }
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type)
        }
        parcel.writeString(validCheckPercentage)
        if (purchasedQuantity == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(purchasedQuantity)
        }
    }

    /**
     * Returns 0 because no field needs special marshalling such as a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            return Product(parcel)
        }

        /**
         * Returns an array of size null slots for the caller to fill.
         */
        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }
}
