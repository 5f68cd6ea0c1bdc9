package drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A Wingo ball: a circle of color, its lower half in secondColor when the number has two colours
 * (0 red-violet, 5 green-violet), with a white ring of strokeWidth px.
 */
class ColorBallDrawable(
    private val color: Int,
    private val secondColor: Int = color,
    private val strokeWidth: Float = 0f,
) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()

    override fun draw(canvas: Canvas) {
        val b = bounds
        val size = minOf(b.width(), b.height()).toFloat()
        oval.set(
            b.exactCenterX() - size / 2 + strokeWidth, b.exactCenterY() - size / 2 + strokeWidth,
            b.exactCenterX() + size / 2 - strokeWidth, b.exactCenterY() + size / 2 - strokeWidth,
        )
        paint.style = Paint.Style.FILL
        paint.color = color
        canvas.drawArc(oval, 180f, 180f, true, paint)
        paint.color = secondColor
        canvas.drawArc(oval, 0f, 180f, true, paint)
        if (strokeWidth > 0f) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.color = Color.WHITE
            canvas.drawOval(oval, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
