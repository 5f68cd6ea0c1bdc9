package helper

/** Money sums of the chase page, with no floating-point drift at two decimals. */
object ProfitCalculator {
    fun subtract(amount: Double, minus: Long): Double =
        java.math.BigDecimal.valueOf(amount).subtract(java.math.BigDecimal.valueOf(minus)).toDouble()
}
