package app.mine

import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import app.common.ImagePicker
import app.dialog.ProfileHostFragment
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class AvatarLoadTarget(
    private val fragment: ProfileHostFragment
) : SimpleTarget<Bitmap>() {
    /**
     * Upload runs on the fragment's lifecycle scope; requireContext throws if the fragment is
     * detached by then.
     */
    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        ImagePicker.uploadAvatar(
            scope = fragment.lifecycleScope,
            context = fragment.requireContext(),
            bitmap = resource
        )
    }
}
