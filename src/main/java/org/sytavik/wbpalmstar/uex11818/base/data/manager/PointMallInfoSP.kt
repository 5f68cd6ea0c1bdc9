/*
 * Reads and writes three string entries of the private "point_mall_info" preferences file, one per
 * delivery field. Each getter reads the file anew, so a save made through any instance shows up on
 * the next read. clear() empties every entry of the file at once.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.manager

import android.content.Context
import app.appearance.ThemeManager

/** The delivery details the user last gave in the points mall, kept until logout. */
class PointMallInfoSP(context: Context = ThemeManager.context) {

    private val prefs = context.getSharedPreferences("point_mall_info", Context.MODE_PRIVATE)

    /**
     * A field that was never saved reads as "", never null.
     */
    val receiveName: String @JvmName("receiveNameValue") get() = prefs.getString(KEY_NAME, null).orEmpty()
    val receivePhone: String @JvmName("receivePhoneValue") get() = prefs.getString(KEY_PHONE, null).orEmpty()
    val receiveAddress: String @JvmName("receiveAddressValue") get() = prefs.getString(KEY_ADDRESS, null).orEmpty()

    fun getReceiveName(): String = receiveName
    fun getReceivePhone(): String = receivePhone
    fun getReceiveAddress(): String = receiveAddress

    /**
     * apply() saves asynchronously, but the file's in-memory copy changes at once, so an immediate
     * read already sees the new value.
     */
    fun saveReceiveName(name: String) = prefs.edit().putString(KEY_NAME, name).apply()
    fun saveReceivePhone(phone: String) = prefs.edit().putString(KEY_PHONE, phone).apply()
    fun saveReceiveAddress(address: String) = prefs.edit().putString(KEY_ADDRESS, address).apply()

    fun clear() = prefs.edit().clear().apply()

    private companion object {
        const val KEY_NAME = "receive_name"
        const val KEY_PHONE = "receive_phone"
        const val KEY_ADDRESS = "receive_address"
    }
}
