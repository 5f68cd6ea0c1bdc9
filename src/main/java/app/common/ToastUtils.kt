/*
 * Both show overloads end in the CharSequence one, which takes the application context, reposts
 * itself to the main looper when needed, then builds a plain text toast or one with iconView's
 * view.
 */
package app.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

/**
 * Short toasts, shown in the middle of the screen unless a [gravity] is given. With an icon the
 * toast is a dark rounded box with the icon above the text. Calls from other threads are posted to
 * the main thread.
 */
object ToastUtils {

    @JvmStatic
    @JvmOverloads
    fun show(context: Context?, message: CharSequence?, iconResId: Int? = null, gravity: Int = Gravity.CENTER) {
        // A null context shows nothing; from here on only the application context is used, also in
        // the posted retry.
        val appContext = context?.applicationContext ?: return
        // The posted call reruns show on the main thread, where this check passes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { show(appContext, message, iconResId, gravity) }
            return
        }
        // A null message still shows a toast, with empty text.
        val text = message ?: ""
        // An icon id of 0 counts as no icon and gives the plain text toast.
        val toast = if (iconResId == null || iconResId == 0) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT)
        } else {
            @Suppress("DEPRECATION")
            Toast(appContext).apply {
                view = iconView(appContext, text, iconResId)
                duration = Toast.LENGTH_SHORT
            }
        }
        toast.setGravity(gravity, 0, 0)
        toast.show()
    }

    /**
     * The string is resolved with the caller's context before delegating; a null context returns
     * before the lookup.
     */
    fun show(context: Context?, messageRes: Int, iconResId: Int? = null, gravity: Int = Gravity.CENTER) {
        context ?: return
        show(context, context.getString(messageRes), iconResId, gravity)
    }

    private fun iconView(context: Context, text: CharSequence, iconResId: Int): LinearLayout {
        // Sizes are given in dp and scaled by density: at density 2.0 the padding is 32 px and the
        // icon 64 px square.
        val density = context.resources.displayMetrics.density
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val padding = (16 * density).toInt()
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                cornerRadius = 8 * density
                setColor(Color.parseColor("#CC000000"))
            }
            addView(ImageView(context).apply {
                setImageResource(iconResId)
                val size = (32 * density).toInt()
                layoutParams = LinearLayout.LayoutParams(size, size).apply { bottomMargin = (8 * density).toInt() }
            })
            addView(TextView(context).apply {
                this.text = text
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                gravity = Gravity.CENTER
            })
        }
    }
}
