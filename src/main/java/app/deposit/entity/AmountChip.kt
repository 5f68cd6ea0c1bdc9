package app.deposit.entity

/**
 * A quick amount of a channel: [amount] goes into the amount input, [display] is the bonus (type
 * 2) or fee (type 1) it brings.
 */
class AmountChip(val amount: String?, val display: String, val type: Int) {
    var isSelected = false
}
