package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet.chinese.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that keeps the top fading edge but never draws the bottom one.
 */
class FadingEdgeRecyclerView : RecyclerView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getTopFadingEdgeStrength(): Float = super.getTopFadingEdgeStrength()

    /**
     * Returning 0 removes the bottom fade regardless of fadingEdgeLength or scroll position.
     */
    override fun getBottomFadingEdgeStrength(): Float = 0f
}
