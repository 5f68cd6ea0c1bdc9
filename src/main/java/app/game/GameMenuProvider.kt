package app.game

/** How the home game lists are laid out per category (columns per screen, rebate labels, colours). */
interface GameMenuProvider {
    fun dzNumbersOfScreen(): Int
    fun liveNumbersOfScreen(): Int
    fun dzRebateAlignment(): String
    fun liveRebateAlignment(): String
    fun rebateAlignment(category: String?): String
    fun rebateTitleColor(category: String?): String
    fun numbersOfScreen(category: String?): Int
    fun mainColor(): String
    fun listBackgroundColor(): String
}
