package holders

import android.view.ViewGroup
import android.widget.ImageView

/** One digit image of a rolling jackpot column ([BaseRecyclerHolder]). */
abstract class BaseJackpotHolder {

    /** Makes the digit's view, [height] px high. */
    abstract fun createView(viewGroup: ViewGroup, height: Int): ImageView

    /** Shows the digit [data] ("0".."9"). */
    abstract fun setJackpotIcon(data: String)
}
