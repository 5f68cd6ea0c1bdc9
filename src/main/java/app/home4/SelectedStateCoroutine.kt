package app.home4

import sx.HomeMenuViews

/**
 * 是否选中状态
 */
fun selectedStateCoroutine(menuViews: HomeMenuViews): suspend (Boolean) -> Unit = {
    // 赋予其被选中状态
    menuViews.selectedIndicator.isSelected = it
}
