package jackpot

/** The size of a jackpot digit row: the height of its digits in dp. */
enum class HomeFirstLevelMenuMode(val digitHeightDp: Int) {
    Normal(28)
}
