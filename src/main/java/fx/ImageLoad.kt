package fx

import android.graphics.drawable.Drawable
import android.widget.ImageView
import ext.loadImage

/** Loads [source] into the image view through Glide; see [ext.loadImage]. */
fun ImageView.load(
    source: Any?,
    placeholder: Int = 0,
    error: Int = placeholder,
    options: Any? = null,
    onSuccess: ((Drawable) -> Unit)? = null,
    onFail: (() -> Unit)? = null
) = loadImage(source, placeholder, error, options, onSuccess, onFail)
