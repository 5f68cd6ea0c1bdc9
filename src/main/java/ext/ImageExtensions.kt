package ext

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads [source] (a URL or path, a drawable id, a Bitmap, Uri or File) into the image view through
 * Glide. [placeholder] shows while loading and [error] when the load fails (0: none). [options] is
 * an [image.ImageRequestOptions] (or any Glide request options) or a bitmap Transformation.
 * [onSuccess] gets the loaded drawable; [onFail] runs when the load fails. Nothing is started for a
 * view whose activity is already finishing or destroyed.
 */
fun ImageView.loadImage(
    source: Any?,
    placeholder: Int = 0,
    error: Int = placeholder,
    options: Any? = null,
    onSuccess: ((Drawable) -> Unit)? = null,
    onFail: (() -> Unit)? = null
) {
    val activity = context as? Activity
    if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
    var request = Glide.with(this).load(source)
    if (placeholder != 0) request = request.placeholder(placeholder)
    if (error != 0) request = request.error(error)
    @Suppress("UNCHECKED_CAST")
    when (options) {
        is BaseRequestOptions<*> -> request = request.apply(options)
        is Transformation<*> -> request = request.transform(options as Transformation<Bitmap>)
    }
    if (onSuccess != null || onFail != null) {
        request = request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                // Posted: Glide refuses a load into this view (such as a fallback image) started inside its callback.
                if (onFail != null) post { onFail() }
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                onSuccess?.invoke(resource)
                return false
            }
        })
    }
    request.into(this)
}

/**
 * Loads [source] into a drawable and waits for it, so it must run off the main thread. Gives null
 * when the load fails.
 */
fun Context.loadDrawable(source: Any?): Drawable? = try {
    Glide.with(applicationContext).load(source).submit().get()
} catch (e: Exception) {
    null
}
