/*
 * Sizes one game row's views: the boxed cornerRadius value sets the root height and the title's
 * line count, the picture is a square of imageSize, the logo takes logoSize height, and isLive
 * picks the title width.
 */
package app.games.list

import com.fuzh.vnsx3.vnsxv3.databinding.CategoryGameBinding
import kotlin.jvm.internal.Ref
import fx.ViewUtils

class ApplyItemLayoutContinuation(
    private val binding: CategoryGameBinding,
    private val cornerRadius: Ref.FloatRef,
    private val imageSize: Float,
    private val logoSize: Float,
    private val isLive: Boolean,
) {

    fun run() {
        // Each Float is cut to an Int by toInt, so 47.9 becomes 47.
        ViewUtils.setSize(binding.root, height = cornerRadius.element.toInt())
        ViewUtils.setSize(binding.ivPicture, width = imageSize.toInt(), height = imageSize.toInt())
        ViewUtils.setSize(binding.ivLogo, height = logoSize.toInt())
        binding.titleView.apply {
            width = if (isLive) GameCategoryAdapter.liveTitleWidth().toInt() else GameCategoryAdapter.defaultTitleWidth().toInt()
            // Rows below the limit get a single title line.
            maxLines = if (cornerRadius.element < GameCategoryAdapter.rowLimit()) 1 else 2
        }
    }
}
