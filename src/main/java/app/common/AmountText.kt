package app.common

/** An amount as the screens show it: grouped, at most two decimals ("0" for none). */
fun Any?.toAmountText(): String = MoneyFormatter.format(this)
