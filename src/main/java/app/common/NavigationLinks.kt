package app.common

import android.content.Context
import androidx.fragment.app.FragmentActivity
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput

/**
 * The router's links that go through JumpUtil: outside URLs, banner images and the
 * customer-service chooser.
 */
fun Context.openUrl(url: String?): Unit = JumpUtil.openUrl(this, url)

/**
 * A banner or recommendation image: its link opens in the browser. Images that only name an
 * activity (activityId) need the promotion screens and do nothing here.
 */
fun NavigationHelper.navigate(context: Context?, image: ConfigOutput.ImageData?) {
    val link = image?.imageLink
    if (context == null || link.isNullOrBlank()) return
    JumpUtil.openUrl(context, link)
}

fun Context.handleImageJump(image: ConfigOutput.ImageData?): Unit = NavigationHelper.navigate(this, image)

/** Opens a popup image's link, then runs [onOpened] (the popup closes itself). */
fun NavigationHelper.openImageData(context: Context?, image: ConfigOutput.ImageData?, onOpened: () -> Unit) {
    navigate(context, image)
    onOpened()
}

/** NavPage.Others.CustomerService: the customer-service chooser (or its one link). */
fun NavigationHelper.openCustomerService(context: Context?) {
    (context as? FragmentActivity)?.let { JumpUtil.openService(it) }
}
