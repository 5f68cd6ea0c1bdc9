package widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip.UserIdentityView

/**
 * A level badge drawn from three images (left cap, stretched middle, right cap) with the level's
 * label over the middle. Subclasses size it and give each of the eight levels its images, colour and
 * label; a level below one shows level one, above eight level eight.
 */
abstract class BaseIdentityView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    UserIdentityView(context, attrs, defStyleAttr) {

    protected val firstPart = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    protected val middlePart = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    protected val lastPart = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    protected val identityText = TextView(context).apply { gravity = Gravity.CENTER; maxLines = 1 }

    init {
        val row = LinearLayout(context)
        row.addView(firstPart, LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        val middle = FrameLayout(context)
        middle.addView(middlePart, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        middle.addView(identityText, LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        row.addView(middle, LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        row.addView(lastPart, LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        addView(row, LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        applyDimensions()
        applyLevelOne()
    }

    abstract fun applyDimensions()
    abstract fun applyLevelOne()
    abstract fun applyLevelTwo()
    abstract fun applyLevelThree()
    abstract fun applyLevelFour()
    abstract fun applyLevelFive()
    abstract fun applyLevelSix()
    abstract fun applyLevelSeven()
    abstract fun applyLevelEight()

    override fun setUserLevel(level: Int) {
        when (level.coerceIn(1, 8)) {
            1 -> applyLevelOne()
            2 -> applyLevelTwo()
            3 -> applyLevelThree()
            4 -> applyLevelFour()
            5 -> applyLevelFive()
            6 -> applyLevelSix()
            7 -> applyLevelSeven()
            else -> applyLevelEight()
        }
    }
}
