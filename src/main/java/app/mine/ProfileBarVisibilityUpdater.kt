/*
 * Reads AppConfigManager again on each invocation to set the profile bar's message and service
 * icons, hiding them with GONE so they take no layout space.
 */
package app.mine

import android.view.View
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentMineBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager

class ProfileBarVisibilityUpdater(private val binding: FragmentMineBinding) {
    suspend operator fun invoke(value: Boolean) {
        // The message icon shows only while isNoticeHideInfo is false, which is the inverse of the
        // service-button check below.
        binding.ivProfileBarMessage.visibility = if (!AppConfigManager.isNoticeHideInfo) View.VISIBLE else View.GONE
        binding.ivProfileBarCskh.visibility = if (AppConfigManager.isShowServiceButton()) View.VISIBLE else View.GONE
    }
}
