/*
 * Displays a RecyclerView list of numbers, each drawn as a colored ball with an optional hot or
 * cold marker and a count below it. The adapter diffs TagItem lists off the main thread. Each
 * holder sizes its views once, in pixels, when it is created. bindItem then fills in the text, the
 * ball background and the marker for each position. The dp helpers at the end convert sizes using
 * the shared display density.
 */
package game.wingo.probability

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.roundToInt

import drawable.ColorBallDrawable
import wingo.TagItem

import ext.loadImage
import ext.setMargins
import ext.setSize
import ext.updateSize

import display.density
import or.setFontWeight

import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.wingo.ProbabilityType

import com.fuzh.vnsx3.vnsxv3.databinding.ItemTagBinding

class ProbabilityTagAdapter :
    ListAdapter<TagItem, ProbabilityTagAdapter.TagViewHolder>(
        AsyncDifferConfig.Builder(object : DiffUtil.ItemCallback<TagItem>() {
            override fun areItemsTheSame(oldItem: TagItem, newItem: TagItem): Boolean {
                // Items match only when they are the same instance, so a new list of equal but
                // freshly built items is diffed as removals plus insertions rather than content
                // changes.
                return oldItem === newItem
            }
            override fun areContentsTheSame(oldItem: TagItem, newItem: TagItem): Boolean {
                return oldItem == newItem
            }
        }).build()
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val binding = ItemTagBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TagViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        bindItem(holder,position)
    }

    /**
     * 绑定 item 数据
     */
    fun bindItem(holder: TagViewHolder, position: Int) {
        // If there is no item at this position, binding stops and the holder's views keep whatever
        // they last showed.
        val item = getItem(position) ?: return
        val binding = holder.binding

        // 设置号码
        binding.tvNumber.text = item.number

        // Text that does not parse leaves the ball without a background. 0 and 5 get a two-colored
        // ball, other even numbers a red oval, and odd numbers a green one. For example, "8" gives
        // 8 % 2 = 0, so red. A negative odd number gives -1 and falls to no background.
        val num = item.number.toIntOrNull()
        binding.tvNumber.background = when (num){
            null -> null
            0 -> {
                ColorBallDrawable(Color.parseColor("#FF5050"), Color.parseColor("#7864FF"))
            }
            5 -> ColorBallDrawable(Color.parseColor("#3CC878"), Color.parseColor("#7864FF"))
            else -> when(num%2){
                0 -> GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor("#FF5050"))
                }
                1 -> GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor("#3CC878"))
                }
                else -> null
            }
        }


        // 设置 ic_hot / ic_cold 或隐藏
        when (item.type) {
            ProbabilityType.HOT -> {
                binding.ivTag.visibility = View.VISIBLE
                binding.ivTag.loadImage(
                    OnlineResourceManager.staticWingo("ic_hot"),
                )
            }
            ProbabilityType.COLD -> {
                binding.ivTag.visibility = View.VISIBLE
                binding.ivTag.loadImage(
                    OnlineResourceManager.staticWingo("ic_cold"),
                )
            }
            ProbabilityType.IDLE -> {
                // INVISIBLE keeps the marker's 12-pixel slot in the layout, so rows with and
                // without a marker stay aligned.
                binding.ivTag.visibility = View.INVISIBLE
            }
        }

        // 设置频率文本
        binding.tvCount.text = item.frequency.toString()
    }

    class TagViewHolder(val binding: ItemTagBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * These settings do not depend on item data, so they are applied once per holder and
         * survive recycling.
         */
        init {
            with(binding.tvNumber){
                setSize(dpToPx(24F), dpToPx(24F))
                setMargins(top = dpToPx(4F))
                setFontWeight(700)
                // Pixel units bypass the user's font scale, so the text follows only screen
                // density.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxFloat(14F))
            }
            with(binding.ivTag){
                setSize(dpToPx(12F), dpToPx(12F))
            }
            with(binding.tvCount){
                updateSize(height = dpToPx(12F))
                setMargins(top = dpToPx(6F))
                setFontWeight(500)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxFloat(10F))
            }
        }
    }


}

/** Converts [dp] to whole pixels; a result between 0 and 1 pixel becomes 1. */
private fun dpToPx(dp: Float): Int {
    val px = density * dp
    // For example, density 0.75 and 1 dp gives 0.75, which is raised to 1 so the view does not
    // vanish. Density 2.625 and 24 dp gives 63, and 0 dp stays 0.
    return (if (px > 0F && px < 1F) 1F else px).roundToInt()
}

/** Converts [dp] to pixels without rounding. */
private fun dpToPxFloat(dp: Float): Float = dp * density
