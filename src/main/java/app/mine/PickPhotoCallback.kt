/*
 * Handles ImagePicker's gallery result: on success it refreshes the user view model taken from
 * mineFragment, and on failure it only logs.
 */
package app.mine

import app.common.ImagePicker
import logging.AppLogger

/**
 * 从相册选择图片的回调：成功后刷新，失败时记录日志。
 */
class PickPhotoCallback(
    private val mineFragment: MineFragment
) : ImagePicker.PickerCallback {
    override fun onSuccess() {
        MineFragment.userViewModelOf(mineFragment).refresh()
    }

    override fun onFailure() {
        AppLogger.error("Pick photo fail...")
    }
}
