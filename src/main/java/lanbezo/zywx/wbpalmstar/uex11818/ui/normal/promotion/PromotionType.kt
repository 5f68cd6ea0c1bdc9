package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion

enum class PromotionType(val type:Int){

    /**
     * Match codes on type, not on ordinal.
     */
    GENERAL(100),RECOMMENDED(200), //100普通优惠信息/200推荐优惠
}
