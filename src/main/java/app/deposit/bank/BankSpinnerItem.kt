package app.deposit.bank

/** A bank of the bank picker: its name (its icon is the drawable "ic_" + the name in lower case). */
class BankSpinnerItem(val label: String) {
    override fun toString(): String = label
}
