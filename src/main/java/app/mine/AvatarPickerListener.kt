package app.mine

import app.common.ImagePicker
import app.dialog.ProfileHostFragment
import com.bumptech.glide.Glide
import databinding.MainViewModel
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager

/**
 * 头像选择监听器：处理拍照、相册选择和加载当前头像。
 */
class AvatarPickerListener(
    private val fragment: ProfileHostFragment,
    private val viewModel: MainViewModel,
    private val mineFragment: MineFragment
) : ProfileHostFragment.AvatarActions {
    /**
     * Album and camera share the same avatar view and differ only in their callback and its
     * failure message.
     */
    override fun onAlbumSelected() {
        ImagePicker.pickFromAlbum(
            context = fragment.requireContext(),
            activity = fragment.requireActivity(),
            ivAvatar = viewModel.ivAvatar,
            callback = PickPhotoCallback(mineFragment)
        )
    }

    /**
     * Loads the current login avatar as a bitmap and hands it to AvatarLoadTarget, which uploads
     * it again.
     */
    override fun onLoadCurrentAvatar() {
        Glide.with(fragment.requireContext())
            .asBitmap()
            .load(UserDataManager.getLoginData().iconUrl)
            .into(AvatarLoadTarget(fragment))
    }

    override fun onCameraSelected() {
        ImagePicker.openCamera(
            context = fragment.requireContext(),
            activity = fragment.requireActivity(),
            ivAvatar = viewModel.ivAvatar,
            callback = CameraPermissionCallback(mineFragment)
        )
    }
}
