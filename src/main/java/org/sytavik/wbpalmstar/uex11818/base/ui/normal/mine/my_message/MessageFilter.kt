package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_message

import com.fuzh.vnsx3.vnsxv3.R

/** The inbox's notice types: the key the server sends in a notice's "type" and the filter's label. */
enum class MessageFilter(val type: String, val titleRes: Int) {
    ALL("", R.string.notice_type_all),
    DEPOSIT("deposit", R.string.notice_type_deposit),
    WITHDRAW("withdraw", R.string.notice_type_withdraw),
    REBATE("rebate", R.string.notice_type_rebate),
    BONUS("bonus", R.string.notice_type_bonus),
    SYSTEM("system", R.string.notice_type_system),
    POINTS("points", R.string.notice_type_points),
    WIN("win", R.string.notice_type_win);

    companion object {
        fun all(): List<MessageFilter> = entries
    }
}
