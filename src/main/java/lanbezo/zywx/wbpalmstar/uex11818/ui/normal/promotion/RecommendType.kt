/*
 * Gives two recommendation kinds integer codes: ROULETTE is 208 and RELIEF_FUND is 209.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion

enum class RecommendType(val type:Int){

    ROULETTE(208),
    RELIEF_FUND(209), //208大转盘
}
