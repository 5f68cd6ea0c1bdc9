package app.ext

import android.view.View
import android.view.ViewGroup

/** The view's layout width in px; setting it replaces the width its layout params ask for. */
var View.length: Int
    get() = layoutParams?.width ?: width
    set(value) {
        val params = layoutParams ?: ViewGroup.LayoutParams(value, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.width = value
        layoutParams = params
    }
