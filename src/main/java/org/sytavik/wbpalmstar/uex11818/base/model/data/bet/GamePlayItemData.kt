package org.sytavik.wbpalmstar.uex11818.base.model.data.bet

/**
 * One play of a game as the bet page shows it: the contents one can bet on (with their labels),
 * their odds, the stake of one bet, and the contents the user picked (at most maxCount).
 */
open class GamePlayItemData {
    var itemName: String = ""
    var playCode: String = ""
    var playCateCode: String = ""
    var contents: List<String> = emptyList()
    var i18nContents: List<String> = emptyList()
    /** One odd per content, or a single odd for all of them. */
    var odds: List<String> = emptyList()
    var minMoney: Double = 1.0
    var maxMoney: Double? = null
    var minCount: Int = 1
    var maxCount: Int = 1
    val selectedContentSet: MutableList<String> = mutableListOf()
    val selectedI18nContentSet: MutableList<String> = mutableListOf()

    /** Whether each content has its own odd (else one odd covers the play). */
    val containedOdds: Boolean get() = odds.size > 1

    /** Enough contents picked to place a bet. */
    val isSatisfiedRequirement: Boolean get() = selectedContentSet.size >= minCount

    /**
     * The odd of the content at index; provider gives this turn's odd of a content when its play's
     * odds vary (asked with "playCode:content").
     */
    fun getOdd(index: Int, provider: ((String) -> String?)? = null): String =
        contents.getOrNull(index)?.let { provider?.invoke("$playCode:$it") }
            ?: odds.getOrNull(index) ?: odds.firstOrNull() ?: ""

    /** The odd of the content at index for a game type; live bets use the same table here. */
    fun getOdd(index: Int, gameTypeId: Long, liveBet: Boolean): String = getOdd(index)

    /** The least one bet on content may stake. */
    fun findMinMoneyEachStroke(content: String): Double = minMoney

    /**
     * Picks or drops the content at index. A pick beyond maxCount drops the oldest pick first.
     * Returns whether the content is picked now.
     */
    fun toggle(index: Int): Boolean {
        val content = contents.getOrNull(index) ?: return false
        val label = i18nContents.getOrNull(index) ?: content
        val at = selectedContentSet.indexOf(content)
        if (at >= 0) {
            selectedContentSet.removeAt(at)
            selectedI18nContentSet.removeAt(at)
            return false
        }
        if (selectedContentSet.size >= maxCount) {
            selectedContentSet.removeAt(0)
            selectedI18nContentSet.removeAt(0)
        }
        selectedContentSet.add(content)
        selectedI18nContentSet.add(label)
        return true
    }

    fun clearSelection() {
        selectedContentSet.clear()
        selectedI18nContentSet.clear()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GamePlayItemData) return false
        return playCode == other.playCode && playCateCode == other.playCateCode && contents == other.contents &&
            odds == other.odds && selectedContentSet == other.selectedContentSet
    }

    override fun hashCode(): Int = listOf(playCode, playCateCode, contents, odds, selectedContentSet).hashCode()
}
