package app.ext

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import app.appearance.AppConfig
import app.setup.NavigationStyles
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import ext.loadDrawable
import fx.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The bottom bar's icon loading (app.nav.BottomNavBar): two-state icons from online images.

/** The bar's container takes the configured tab-bar height (AppConfig.setTabBarHeight) when a style is registered. */
fun View.applyNavigationStyle(style: NavigationStyles?) {
    style ?: return
    val height = AppConfig.bottomBarHeight() ?: return
    layoutParams = layoutParams?.apply { this.height = height }
}

/** The lifecycle owner the view is shown in (its activity or fragment view), if attached to one. */
fun View.viewLifecycleOwnerOrNull(): LifecycleOwner? = findViewTreeLifecycleOwner()

/**
 * Loads both images off the main thread and hands them (null when one fails) to [onLoaded] on the
 * main thread.
 */
fun ImageView.loadSelectorWithCallback(
    selected: Any?,
    default: Any?,
    onLoaded: (selectedDrawable: Drawable?, defaultDrawable: Drawable?) -> Unit,
) {
    launch(Dispatchers.Main) {
        val drawables = withContext(Dispatchers.IO) { context.loadDrawable(selected) to context.loadDrawable(default) }
        onLoaded(drawables.first, drawables.second)
    }
}

/** A two-state icon: [selected] while the view is selected, [default] otherwise. */
fun ImageView.loadSelector(selected: Any?, default: Any?) {
    loadSelectorWithCallback(selected, default) { selectedDrawable, defaultDrawable ->
        setImageDrawable(StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
            addState(intArrayOf(-android.R.attr.state_selected), defaultDrawable)
        })
    }
}

/** Shows the online icon [buildOnline] requests; when it fails, [loadDefault] loads the fallback. */
fun ImageView.loadCustomIcon(loadDefault: () -> Unit, buildOnline: (RequestManager) -> RequestBuilder<Drawable>) {
    buildOnline(Glide.with(this)).listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            post { loadDefault() }
            return true
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean) =
            false
    }).into(this)
}
