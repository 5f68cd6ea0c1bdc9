package link

import com.fuzh.vnsx3.vnsxv3.R

/** The social networks the home screen links to, each with its icon. */
enum class LinkIcon(val iconRes: Int) {
    TELEGRAM(R.drawable.ic_link_telegram),
    TIKTOK(R.drawable.ic_link_tiktok),
    FACEBOOK(R.drawable.ic_link_facebook),
}
