package app.popup

import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.DialogHomePopupBinding

/** The welcome popup of a build that registers it (AppConfig.setFirstLaunchDialogClass). */
class FirstLaunchDialog : HomePopupDialog() {

    override fun bind(binding: DialogHomePopupBinding) {
        binding.tvTitle.setText(R.string.home_first_launch_title)
        binding.tvMessage.setText(R.string.home_first_launch_message)
        binding.showButtons(false, getString(R.string.home_ok))
    }
}
