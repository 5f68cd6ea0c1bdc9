/*
 * Models the user's withdrawal accounts as rows of BankList, parsed by Moshi's generated adapters.
 * BankList implements Parcelable by hand: writeToParcel writes eight strings, then isSelected as
 * an int, then defaultStatus as a boxed value, and CREATOR reads them back in exactly that order.
 * A field added later must be written and read at the same position in both.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/** The user's withdrawal accounts (bank cards, wallets). */
@JsonClass(generateAdapter = true)
class UserUwListOutput : BaseOutput() {
    var rows: MutableList<BankList>? = null

    /** Parcelable, so the bank screen can hand an account to the edit screen. */
    @JsonClass(generateAdapter = true)
    class BankList : Parcelable {
        var id: String? = null
        var userId: String? = null
        var userName: String? = null
        var uwType: String? = null
        var bankName: String? = null
        var subAddress: String? = null
        var accountNo: String? = null
        var addTime: String? = null
        var isSelected: Boolean = false
        var defaultStatus: Int? = null

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            listOf(id, userId, userName, uwType, bankName, subAddress, accountNo, addTime).forEach { dest.writeString(it) }
            dest.writeInt(if (isSelected) 1 else 0)
            dest.writeValue(defaultStatus)
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Android looks
         * up for a Parcelable.
         */
        companion object CREATOR : Parcelable.Creator<BankList> {
            override fun createFromParcel(source: Parcel): BankList = BankList().apply {
                id = source.readString()
                userId = source.readString()
                userName = source.readString()
                uwType = source.readString()
                bankName = source.readString()
                subAddress = source.readString()
                accountNo = source.readString()
                addTime = source.readString()
                // Written as 1 or 0, so only 1 reads back as true.
                isSelected = source.readInt() == 1
                // readValue keeps null, so a missing defaultStatus comes back as null, not 0.
                defaultStatus = source.readValue(Int::class.java.classLoader) as Int?
            }

            override fun newArray(size: Int): Array<BankList?> = arrayOfNulls(size)
        }
    }
}
