package wm

import com.fuzh.vnsx3.vnsxv3.R

/**
 * String array resource ids.
 */
object ArrayRes {
    const val member_tab_titles = R.array.member_tab_titles
}
