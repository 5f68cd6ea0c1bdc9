package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat
import app.appearance.ThemeManager as AppearanceManager
import app.base.BaseActivity
import databinding.OrderDetailsViewBinding
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.ProductRedeem
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

class MelnoVikOrderDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        val productRedeemData: ProductRedeem? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("productRedeemData", ProductRedeem::class.java)
            } else {
                intent.getParcelableExtra<Parcelable>("productRedeemData") as? ProductRedeem
            }
        showResultFragment()
        val binding: OrderDetailsViewBinding = viewBinding
        bindProductLayout(binding, productRedeemData)
        bindOrderHeader(binding, productRedeemData)
        bindClickListeners(binding)
    }

    override fun onResume() {
        super.onResume()
        // Styles are reapplied on every resume, not just in onCreate, so a theme change made while
        // this screen was in the background shows on return.
        applyThemeStyles(viewBinding)
    }

    // Lays the content out behind a transparent status bar; dark status bar icons only for
    // the "ph" theme in day mode.
    @Suppress("DEPRECATION")
    override fun setupStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        val isLightMode =
            AppearanceManager.currentTheme() == "ph" &&
                AppearanceManager.appearanceStyle() == AppearanceStyle.DAY
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(isLightMode)
    }
}
