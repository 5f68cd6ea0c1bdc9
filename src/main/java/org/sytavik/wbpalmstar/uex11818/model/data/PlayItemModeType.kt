/*
 * Two mode values, with a Moshi adapter that reads names in any letter case and writes them back
 * lowercased.
 */
package org.sytavik.wbpalmstar.uex11818.model.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

enum class PlayItemModeType {
    // 选择
    CHOOSE,

    // 输入
    INPUT;

    companion object {
        fun fromName(name: String): PlayItemModeType? {
            return entries.associateBy(PlayItemModeType::name)[name]
        }


        class Adapter {
            @FromJson
            fun fromJson(value: String): PlayItemModeType {
                // Upper-casing first lets "input" match INPUT, and any unmatched text gives CHOOSE
                // instead of failing.
                return PlayItemModeType.fromName(value.uppercase()) ?: PlayItemModeType.CHOOSE
            }

            @ToJson
            fun toJson(type: PlayItemModeType): String {
                return type.name.lowercase()
            }
        }
    }
}
