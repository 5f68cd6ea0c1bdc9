/*
 * Two shape values, with a Moshi adapter that reads names in any letter case and writes them back
 * lowercased.
 */
package org.sytavik.wbpalmstar.uex11818.model.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

enum class PlayItemShapeType {
    // 圆形
    CIRCLE,

    // 矩形
    RECTANGLE;

    companion object {
        fun fromName(name: String): PlayItemShapeType? {
            return entries.associateBy(PlayItemShapeType::name)[name]
        }

        class Adapter {
            @FromJson
            fun fromJson(value: String): PlayItemShapeType {
                // For example, "circle" maps to CIRCLE, and any unmatched text gives RECTANGLE
                // instead of failing.
                return PlayItemShapeType.fromName(value.uppercase()) ?: PlayItemShapeType.RECTANGLE
            }

            @ToJson
            fun toJson(type: PlayItemShapeType): String {
                return type.name.lowercase()
            }
        }
    }
}
