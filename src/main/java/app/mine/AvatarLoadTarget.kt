package app.mine

import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import app.common.ImagePicker
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.dialog.AvatarSelectBottomSheetDialog
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class AvatarLoadTarget(
    private val fragment: AvatarSelectBottomSheetDialog
) : SimpleTarget<Bitmap>() {
    /**
     * Saving runs on the fragment's lifecycle scope; requireContext throws if the fragment is
     * detached by then.
     */
    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        ImagePicker.setImage(
            scope = fragment.lifecycleScope,
            context = fragment.requireContext(),
            bitmap = resource
        )
    }
}
