/*
 * Receives the avatar bitmap Glide decodes when MineProfileActivity's save-photo action loads the
 * login icon URL, and hands it to ImagePicker.setImage with the activity's lifecycle scope and
 * context.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile

import android.graphics.Bitmap

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import app.common.ImagePicker

class AvatarTarget(
    private val activity: MineProfileActivity
) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        ImagePicker.setImage(
            scope = activity.lifecycleScope,
            context = activity,
            bitmap = resource
        )
    }
}
