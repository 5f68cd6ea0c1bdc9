/*
 * Shows an AlertDialog whose text view displays either a prepared Spanned or HTML parsed from
 * htmlText, with OK and cancel buttons that both just dismiss it. The text has to be set before
 * onCreate, because setupViews reads it only once there, and setSpannedText takes priority over
 * htmlText. The cancel button's background takes the skin accent color, and the back key is
 * ignored.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogHtmlTipBinding
import fx.ResourceUtils

class HtmlTipDialog(context: Context) : AlertDialog(context) {

    private lateinit var binding: DialogHtmlTipBinding

    var htmlText: String? = null

    private var spannedText: Spanned? = null

    private var cancelable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogHtmlTipBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A transparent window background leaves only the layout's own shapes visible around the
        // content.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setupViews()
    }

    private fun setupViews() {
        applySkinAccentDefault()
        if (spannedText != null) {
            binding.tipWebView.text = spannedText
        } else {
            binding.tipWebView.text = Html.fromHtml(htmlText)
        }
        binding.cancelCardButton.setOnClickListener{ onCloseClick(it) }
        binding.okCardButton.setOnClickListener{ onOkClick(it) }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onOkClick(view: View) {
        dismiss()
    }

    fun setSpannedText(spanned: Spanned) {
        spannedText = spanned
    }

    private fun applySkinAccent(skinStyle: String) {
        // Looks up a color resource named from the style, for example style Red gives
        // skinAccentRedSelect. A null result becomes color 0, which is fully transparent.
        val accentId = ResourceUtils.getColorByName(context, "skinAccent${skinStyle}Select")
        binding.cancelCardButton.setCardBackgroundColor(accentId ?: 0)
    }

    fun applySkinAccentDefault(skinStyle: String = SystemSettingsManager.getSkinStyle()) {
        applySkinAccent(skinStyle)
    }

    override fun onBackPressed() {
        // cancelable is only ever false, so back presses never reach super and never dismiss the
        // dialog.
        if (cancelable) {
            super.onBackPressed()
        }
    }
}
