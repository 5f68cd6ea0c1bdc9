package app.games.list

import databinding.CategoryGameBinding
import kotlin.jvm.internal.c0_2
import views.ViewUtils

class ApplyItemLayoutContinuation(
    private val binding: CategoryGameBinding,
    private val cornerRadius: c0_2,
    private val imageSize: Float,
    private val logoSize: Float,
    private val isLive: Boolean,
) {

    fun run() {
        // The same value sets the row height here and picks the title line count below.
        ViewUtils.updateSize(binding.root, height = cornerRadius.a.toInt())
        // Float sizes are truncated, not rounded, so 47.9f becomes 47, and the image stays square.
        ViewUtils.setSize(binding.ivPicture, width = imageSize.toInt(), height = imageSize.toInt())
        ViewUtils.updateSize(binding.ivLogo, height = logoSize.toInt())
        binding.titleView.apply {
            width = if (isLive) GameCategoryAdapter.liveTitleWidth().toInt() else GameCategoryAdapter.defaultTitleWidth().toInt()
            // Rows below the limit get a single title line.
            maxLines = if (cornerRadius.a < GameCategoryAdapter.rowLimit()) 1 else 2
        }
    }
}
