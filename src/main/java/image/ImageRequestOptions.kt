package image

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * Glide request options for the app's images: with a [radius] in px above 0 the image is cropped
 * to the view and its corners are rounded.
 */
class ImageRequestOptions(val radius: Int = 0) : RequestOptions() {
    init {
        if (radius > 0) transform(CenterCrop(), RoundedCorners(radius))
    }
}
