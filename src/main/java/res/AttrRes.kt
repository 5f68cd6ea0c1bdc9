package res

/**
 * Attribute ids used as drawable states.
 */
object AttrRes {
    const val stateChecked = android.R.attr.state_checked
}
