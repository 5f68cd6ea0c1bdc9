package dn

/** Told which item (or entered value) the user picked. */
interface OnItemSelectListener<T> {
    fun onItemSelected(select: T)
}
