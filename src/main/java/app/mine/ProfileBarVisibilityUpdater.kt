package app.mine

import android.view.View
import databinding.FragmentMineBinding as MainViewModel
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager

class ProfileBarVisibilityUpdater(private val viewModel: MainViewModel) {
    /**
     * The value argument is not read; visibility comes only from the two AppConfigManager
     * settings.
     */
    suspend operator fun invoke(value: Boolean) {
        viewModel.ivProfileBarMessage.visibility = if (!AppConfigManager.isNoticeHideInfo) View.VISIBLE else View.GONE
        viewModel.ivProfileBarCskh.visibility = if (AppConfigManager.isShowServiceButton()) View.VISIBLE else View.GONE
    }
}
