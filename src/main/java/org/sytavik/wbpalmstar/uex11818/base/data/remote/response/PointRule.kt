/*
 * Carries the points-earning rule between Android components through hand-written Parcelable code.
 * writeToParcel and createFromParcel must keep the same field order, because the parcel is read
 * back by position, not by name.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import android.os.Parcel
import android.os.Parcelable

/**
 * How points are earned: [rechPoint] points per [rechMoney] deposited, [validBetPoint] points per
 * [validBet] of valid bets; each rule counts when its status is 1.
 */
data class PointRule(
    val rechStatus: Int?,
    val rechPoint: Double?,
    val rechMoney: Double?,
    val validBetStatus: Int?,
    val validBetPoint: Double?,
    val validBet: Double?,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags each boxed value with its type, so a null Int or Double comes back as
        // null instead of 0.
        parcel.writeValue(rechStatus)
        parcel.writeValue(rechPoint)
        parcel.writeValue(rechMoney)
        parcel.writeValue(validBetStatus)
        parcel.writeValue(validBetPoint)
        parcel.writeValue(validBet)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PointRule> {
        /**
         * readValue needs a class loader to rebuild tagged values, so one loader is kept for every
         * read.
         */
        private val loader = PointRule::class.java.classLoader
        /**
         * Each cast must match the type written at that position. A swapped order would make a
         * Double meet an Int? cast and throw ClassCastException.
         */
        override fun createFromParcel(parcel: Parcel): PointRule = PointRule(
            parcel.readValue(loader) as Int?, parcel.readValue(loader) as Double?, parcel.readValue(loader) as Double?,
            parcel.readValue(loader) as Int?, parcel.readValue(loader) as Double?, parcel.readValue(loader) as Double?,
        )
        override fun newArray(size: Int): Array<PointRule?> = arrayOfNulls(size)
    }
}
