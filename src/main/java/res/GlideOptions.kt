package res

import com.fuzh.vnsx3.vnsxv3.R

/** Placeholder images that Glide loads stand in for (the online image failed or is missing). */
object GlideOptions {
    const val bgToolbar = R.drawable.bg_toolbar
}
