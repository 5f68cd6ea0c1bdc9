/*
 * Gives two promotion kinds integer codes: GENERAL is 100 and RECOMMENDED is 200.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion

enum class PromotionType(val type:Int){

    GENERAL(100),RECOMMENDED(200), //100普通优惠信息/200推荐优惠
}
