/*
 * Shows a dialog with one name and a close button. setPlayName must be called before the dialog is
 * first shown, because onCreate copies the name into the view only once.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.sytavik.wbpalmstar.uex11818.base.databinding.PlayDialogBinding

/**
 * 显示名称的弹窗
 *
 */
internal class PlayMessageDialog(context: Context) : AlertDialog(context) {

    private lateinit var binding: PlayDialogBinding

    private var playName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Clears the window background so only the inflated layout draws.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        binding = PlayDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
    }

    private fun setupViews() {
        // Back presses and outside touches do not close it, so only the close button dismisses.
        setCancelable(false)

        binding.tvName.text = playName
        binding.ivCancel.setOnClickListener(::onCloseClick)
    }

    fun onCloseClick(view: View?) {
        dismiss()
    }

    fun setPlayName(playName: String) {
        this.playName = playName
    }

}
