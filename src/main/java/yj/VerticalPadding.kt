package yj

import android.view.View

/** Sets the view's top and bottom padding in px; the side paddings stay. */
fun View.verticalPadding(paddingTop: Int = this.paddingTop, paddingBottom: Int = this.paddingBottom) =
    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
