package utils

import android.widget.ImageView
import ext.loadImage

/** Shows the picture at [url], with the local [placeholderResourceId] while it loads or when it fails. */
fun ImageView.display(url: String?, placeholderResourceId: Int? = null) {
    loadImage(url, placeholderResourceId ?: 0)
}
