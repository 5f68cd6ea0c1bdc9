package st

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/** The home banner's page change: the pages beside the current one are shown a little smaller. */
class BannerPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val scale = if (abs(position) >= 1f) MIN_SCALE else 1f - (1f - MIN_SCALE) * abs(position)
        page.scaleY = scale
    }

    private companion object {
        const val MIN_SCALE = 0.9f
    }
}
