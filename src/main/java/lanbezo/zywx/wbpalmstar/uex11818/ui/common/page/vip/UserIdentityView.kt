package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A user's level badge, as UserIdentityContainerView creates it: the class that AppConfig.viewClass()
 * names, with a public (Context, AttributeSet, Int) constructor.
 */
abstract class UserIdentityView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    /** Shows the badge of [level]. */
    abstract fun setUserLevel(level: Int)

    /** Shows the badge of a level code ("3", "V3", "VIP3": the level is its number). */
    open fun setUserLevelCode(levelCode: String) {
        setUserLevel(levelCode.filter { it.isDigit() }.toIntOrNull() ?: 0)
    }
}
