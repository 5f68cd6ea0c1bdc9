package game

import org.sytavik.wbpalmstar.uex11818.base.data.manager.PlayManager

/** A play's name as the app shows it, from its category code (the odds table's play name). */
object BetInfoFormatter {
    fun formatPlayName(cateCode: String?, playCate: String?): String =
        PlayManager.mOddsAndQuotaData?.playComList?.firstOrNull { it.playCateCode == playCate }?.comCateName
            ?: playCate.orEmpty()
}
