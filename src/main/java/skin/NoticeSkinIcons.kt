package skin

import com.fuzh.vnsx3.vnsxv3.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter

/** The notices inbox's skin images: the type filter button (chosen / not) and the refresh header. */
fun selectedFilterIcon(): String = OnlineResourceManager.staticMyNotices("vn", "ic_filter".addSkinColorSuffixWithNoFilter())

fun defaultFilterIcon(): String = OnlineResourceManager.staticMyNotices("vn", "ic_filter_default")

fun refreshHeaderIcon(): String = OnlineResourceManager.staticMyNotices("vn", "img_refresh_header")

/** The type filter's popup background of a skin ("blue", "red" …); one plain panel serves them all. */
@Suppress("UNUSED_PARAMETER")
fun spinnerPopupBackground(skin: String): Int = R.drawable.bg_notice_filter_popup
