/*
 * Sends named analytics events through the AppsFlyer SDK. Each event carries the channel from
 * ThemeManager, and five of the eight events also carry the logged-in user id. Every public event
 * method fills in these keys and passes the map to logEvent2, the one place that calls
 * AppsFlyerLib.logEvent and logs the outcome. The HashMap-taking methods write into the caller's
 * map, but the two pixel methods build a new map and leave theirs untouched. reset is independent
 * of the event methods and needs no particular call order.
 */
package app.common

import android.util.Log
import app.appearance.ThemeManager
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import java.util.Objects

/**
 * af保存数据
 */
abstract class AppsFlyerEvents {

    companion object {

        /**
         * 完成注册的事件
         */
        // af_complete_register
        fun logCompleteRegister(eventValues: HashMap<String, Any>) {
            // Only af_channel is added here, with no user_id unlike the login, deposit and
            // withdraw events. The key is written straight into the caller's map.
            eventValues["af_channel"] = ThemeManager.channel
            logEvent2("af_complete_register", eventValues) {}
        }

        /**
         * 完成登录的事件
         */
        // af_complete_login
        fun logCompleteLogin(eventValues: HashMap<String, Any> = HashMap()) {
            // The user id is read from UserDataManager when the call is made, so it reflects
            // whatever login data is held at that moment. The default argument creates a fresh map
            // on each call.
            eventValues["user_id"] = UserDataManager.loginData.userId.toString()
            eventValues["af_channel"] = ThemeManager.channel
            logEvent2("af_complete_login", eventValues) {}
        }

        /**
         * 首次完成充值的事件
         */
        // af_first_complete_deposit
        fun logFirstCompleteDeposit(eventValues: HashMap<String, Any>) {
            eventValues["user_id"] = UserDataManager.loginData.userId.toString()
            eventValues["af_channel"] = ThemeManager.channel
            logEvent2("af_first_complete_deposit", eventValues) {}
        }

        /**
         * 充值事件
         */
        // af_deposit
        /**
         * 首笔充值像素 (the timeline's firstPixelVO): af_first_purchase with order_no and money.
         */
        fun recordFirstPixelVO(eventValues: HashMap<String, String>) {
            // The + operator returns a new map, so the caller's HashMap never gains the af_channel
            // key.
            logEvent2("af_first_purchase", eventValues + ("af_channel" to ThemeManager.channel), {})
        }

        /**
         * 充值像素 (each of the timeline's pixelVOList): af_purchase with order_no and money.
         */
        fun recordPixelVO(eventValues: HashMap<String, String>) {
            logEvent2("af_purchase", eventValues + ("af_channel" to ThemeManager.channel), {})
        }

        /** Events sent from now on carry no user id until one is set again. */
        fun reset() {
            AppsFlyerLib.getInstance().setCustomerUserId(null)
        }

        fun logDeposit(eventValues: HashMap<String, Any> = HashMap()) {
            // user_id and af_channel overwrite any values the caller already put under those keys,
            // as in every stamping method here.
            eventValues["user_id"] = UserDataManager.loginData.userId.toString()
            eventValues["af_channel"] = ThemeManager.channel
            logEvent2("af_deposit", eventValues) {}
        }

        /**
         * 完成充值的事件
         */
        // af_complete_deposit
        fun logCompleteDeposit(eventValues: HashMap<String, Any>) {
            eventValues["user_id"] = UserDataManager.loginData.userId.toString()
            eventValues["af_channel"] = ThemeManager.channel
            logEvent2("af_complete_deposit", eventValues) {}
        }

        /**
         * 提交提现的事件
         */
        // af_withdraw
        fun logWithdraw(eventValues: HashMap<String, Any> = HashMap()) {
            eventValues["user_id"] = UserDataManager.loginData.userId.toString()
            eventValues["af_channel"] = ThemeManager.channel
            logEvent2("af_withdraw", eventValues) {}
        }

        /**
         * callback runs only from onSuccess, so a failed send logs its error code and description
         * and never reaches the caller. Every caller in this object passes an empty callback.
         */
        private fun logEvent2(eventName: String, eventValues: Map<String, Any>, callback: () -> Unit) {
            AppsFlyerLib.getInstance().logEvent(ThemeManager.context, eventName, eventValues,
                object : AppsFlyerRequestListener {
                    override fun onSuccess() {
                        Log.v("appsFlyerEvent", "Event successed:" + "\neventName: " + eventName + "\n" + run {
                            for (entry in eventValues.entries) {
                                val key = entry.key
                                val value = entry.value
                                Objects.toString(key)
                                Objects.toString(value)
                            }
                        })
                        callback()

                    }

                    override fun onError(i: Int, errorDesc: String) {
                        Log.v("appsFlyerEvent", "Event failed to be sent:" + "\nEroor code: " + i + "\nError description: " + errorDesc)
                    }

                })
        }
    }
}
