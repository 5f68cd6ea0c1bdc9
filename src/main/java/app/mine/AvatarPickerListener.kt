/*
 * Handles the three actions of the avatar bottom sheet. Picking from the gallery and taking a
 * photo both go through ImagePicker with the avatar view from the mine binding. Each passes a
 * callback tied to mineFragment that refreshes its user view model on success. Saving loads the
 * login avatar URL through Glide into AvatarLoadTarget. Every action calls requireContext or
 * requireActivity on the dialog, so it must still be attached when the listener fires.
 */
package app.mine

import app.common.ImagePicker
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.dialog.AvatarSelectBottomSheetDialog
import com.bumptech.glide.Glide
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentMineBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager

/**
 * 头像选择监听器：处理拍照、相册选择和加载当前头像。
 */
class AvatarPickerListener(
    private val fragment: AvatarSelectBottomSheetDialog,
    private val binding: FragmentMineBinding,
    private val mineFragment: MineFragment
) : AvatarSelectBottomSheetDialog.AvatarSelectListener {
    override fun onPickPhoto() {
        ImagePicker.pickImage(
            context = fragment.requireContext(),
            scope = fragment.requireActivity(),
            imgAvatar = binding.ivAvatar,
            callback = PickPhotoCallback(mineFragment)
        )
    }

    /**
     * Loads the current login avatar as a bitmap and hands it to AvatarLoadTarget, which saves it
     * to the device's pictures.
     */
    override fun onSavePhoto() {
        Glide.with(fragment.requireContext())
            .asBitmap()
            .load(UserDataManager.getLoginData().iconUrl)
            .into(AvatarLoadTarget(fragment))
    }

    override fun onTakePhoto() {
        ImagePicker.takePhoto(
            context = fragment.requireContext(),
            scope = fragment.requireActivity(),
            imgAvatar = binding.ivAvatar,
            callback = CameraPermissionCallback(mineFragment)
        )
    }
}
