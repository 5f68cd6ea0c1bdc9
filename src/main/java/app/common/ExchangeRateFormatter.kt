package app.common

/** A crypto exchange rate as shown: "1 : 25,000.5" (up to four decimals). */
object ExchangeRateFormatter {
    fun format(rate: Double): String = "1 : " + MoneyFormatter.format(rate, scale = 4)
}
