package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import android.os.Parcel
import android.os.Parcelable

/** A picture of the points mall (a product's or the banner's): its path on the resource host and its order. */
data class Image(val path: String, val sort: Int?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeInt(sort ?: 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image = Image(parcel.readString().orEmpty(), parcel.readInt())
        override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
    }
}
