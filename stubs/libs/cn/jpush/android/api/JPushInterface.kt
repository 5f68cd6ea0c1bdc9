// Stand-in for JPush (cn.jpush.android.api, cn.jiguang.sdk:jpush), which no registry serves. A push
// service is not rebuilt: the registration id the app sends as its device id is a random id made once
// per installation and kept in the app's preferences.
package cn.jpush.android.api

import android.content.Context
import java.util.UUID

object JPushInterface {

    @JvmStatic
    fun getRegistrationID(context: Context): String {
        val prefs = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE)
        return prefs.getString("registration_id", null)
            ?: UUID.randomUUID().toString().replace("-", "").also {
                prefs.edit().putString("registration_id", it).apply()
            }
    }
}
