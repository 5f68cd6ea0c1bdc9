/*
 * Draws only the shadow that falls outside a rounded rectangle. A hidden child view gets a rounded
 * outline and an elevation so the platform renders its shadow. dispatchDraw then clips out the
 * rectangle itself, leaving only the part of the shadow outside it. Until updateBounds is called,
 * the outline and clip path are empty and the child has no size.
 */
package shadow

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Path
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager

/**
 * 圆角阴影布局
 * 绘制时裁掉圆角矩形内部，只显示其外阴影
 */
class RoundedShadowLayout(
    context: Context,
    private val shadowColor: Int = Color.BLACK
) : ViewGroup(context) {
    /**
     * Stored relative to the child's own origin, while clipPath uses this layout's coordinates.
     */
    private val outline: Outline = Outline()
    private val clipPath = Path()
    private val shadowView: View = View(context)
    var gameID: Long? = null

    fun clipOutPath(canvas: Canvas, path: Path) {
        canvas.clipOutPath(path)
    }

    init {
        outline.setAlpha(1f)

        val gameBean = GameConfigManager.getGameDataByCode(
            GameConfigManager.lastGameCode
        )
        gameID = gameBean?.gameId

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Shadow tinting is set only on API 28 and above; older devices use the default shadow
            // colour.
            shadowView.outlineAmbientShadowColor = shadowColor
            shadowView.outlineSpotShadowColor = shadowColor
        }

        addView(shadowView)

        shadowView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Copies the shared outline each time the child's outline is queried, which
                // invalidateOutline in updateBounds triggers.
                outline.set(this@RoundedShadowLayout.outline)
            }
        }
    }

    /**
     * Left empty because the child is positioned only by updateBounds.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}

    fun updateBounds(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        radius: Float,
        elevation: Float
    ) {
        clipPath.reset()
        clipPath.addRoundRect(
            left.toFloat(),
            top.toFloat(),
            right.toFloat(),
            bottom.toFloat(),
            radius,
            radius,
            Path.Direction.CW
        )

        // For left 10, top 20, right 110, bottom 70, the outline is 0,0,100,50 on the child, while
        // the clip path covers 10,20 to 110,70 in this layout.
        outline.setRoundRect(0, 0, right - left, bottom - top, radius)

        //外阴影
        shadowView.layout(left, top, right, bottom)
        shadowView.elevation = elevation
        shadowView.invalidateOutline()
        shadowView.invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // On canvases without hardware acceleration, nothing is drawn.
        if (!canvas.isHardwareAccelerated) {
            return
        }

        // Saving and restoring to this count keeps the clip-out from affecting anything drawn
        // after this view.
        val count = canvas.save()

        clipOutPath(canvas, clipPath)
        super.dispatchDraw(canvas)

        canvas.restoreToCount(count)

    }


}
