package fx

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import ext.loadImage

/** Image loading through Glide for callers that pass the view; see [ext.loadImage]. */
object ImageLoader {

    fun loadImage(
        imageView: ImageView,
        source: Any?,
        placeholder: Int = 0,
        error: Int = placeholder,
        options: Any? = null,
        onSuccess: ((Drawable) -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) = imageView.loadImage(source, placeholder, error, options, onSuccess, onFail)

    /**
     * Loads [source] into a drawable and waits for it (off the main thread only). A failed load
     * gives null, or throws when [throwOnError] is set.
     */
    fun loadDrawable(context: Context, source: Any?, throwOnError: Boolean = false): Drawable? = try {
        Glide.with(context.applicationContext).load(source).submit().get()
    } catch (e: Exception) {
        if (throwOnError) throw e
        null
    }
}
