package fx

import android.view.View
import ext.setSize

/** Sets the sizes given (px); null keeps the layout's value. */
fun View.updateLayout(width: Int? = null, height: Int? = null) = setSize(width, height)

/** Sets the paddings given (px); null keeps the view's value. */
fun View.updateNotNullParamsPadding(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    setPadding(left ?: paddingLeft, top ?: paddingTop, right ?: paddingRight, bottom ?: paddingBottom)
