package listener

/** Told the value a dialog was confirmed with. */
interface ConfirmListener<T> {
    fun onConfirm(select: T)
}
