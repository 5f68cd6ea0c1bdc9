package ss

/** Today's settled amount the game menu shows, to two decimals. */
fun todayWin(amount: Double): Double = Math.round(amount * 100) / 100.0

/** The unsettled amount the game menu shows, to two decimals. */
fun unsettle(amount: Double): Double = Math.round(amount * 100) / 100.0
