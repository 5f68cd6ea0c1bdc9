package res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Animation resource ids.
 */
object AnimRes {
    const val slideIn = R.anim.slide_in_right
}
