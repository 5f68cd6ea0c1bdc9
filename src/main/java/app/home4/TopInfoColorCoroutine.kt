/*
 * Returns a suspend block that paints topInfoView with the theme's bgTopInfoColor.
 */
package app.home4

import kotlinx.coroutines.CoroutineScope
import android.graphics.Color
import sx.HomeMenuViews

/**
 * 顶部信息条颜色
 */
fun topInfoColorCoroutine(
    menuViews: HomeMenuViews,
    fragment: HomeToolbarFragment
): suspend CoroutineScope.() -> Unit = {
    menuViews.topInfoView.setBackgroundColor(
        HomeToolbarFragment.themeConfigOf(fragment)?.bgTopInfoColor?.run {
            // 0 is used when the color is missing.
            Color.parseColor(this)
        } ?: 0
    )
}
