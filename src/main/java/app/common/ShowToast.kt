/*
 * Thin shortcuts to ToastUtils.show: a Context extension and a top-level function taking a
 * nullable context.
 */
package app.common

import android.content.Context
import android.view.Gravity

/** Shows a short toast; see [ToastUtils.show]. */
fun Context.showToast(message: CharSequence?) = ToastUtils.show(this, message)

fun showToast(context: Context?, message: CharSequence?, iconResId: Int? = null, gravity: Int = Gravity.CENTER) =
    ToastUtils.show(context, message, iconResId, gravity)
