package app.base

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.account.AppViewModelFactory
import com.fuzh.vnsx3.vnsxv3.R
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.model.repository.PromotionRepository

/**
 * A skinned screen that can also redeem a promotion code (PromotionCodeActivity): a subclass hands
 * in its code field and description text, wires its paste and submit buttons here and shows the
 * prize that a redeemed code gives. Screens without a code field keep the defaults.
 */
abstract class BaseSkinActivity : BaseActivity() {

    open fun getCodeInput(): EditText? = null

    open fun getContentText(): TextView? = null

    open fun showPrize(prize: String) {}

    fun obtainFragmentManager(): FragmentManager = supportFragmentManager

    private val promotionRepository: PromotionRepository
        get() = AppViewModelFactory.getInstance().provide(PromotionRepository::class.java)

    override fun onStart() {
        super.onStart()
        val content = getContentText() ?: return
        lifecycleScope.launch {
            runCatching { promotionRepository.getPromotionCodeRule() }.getOrNull()
                ?.takeIf { it.isSuccess }?.t?.let { content.text = it }
        }
    }

    /** [view] pastes the clipboard's text into the code field. */
    fun bindPasteButton(view: View) {
        view.setOnClickListener {
            val clip = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
            val text = clip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(this)?.toString()?.trim()
            if (!text.isNullOrEmpty()) getCodeInput()?.setText(text)
        }
    }

    /** [view] redeems the code typed: an empty code or a refused one shows the message, a redeemed one its prize. */
    fun setSubmitListener(view: View) {
        view.setOnClickListener {
            val code = getCodeInput()?.text?.toString()?.trim().orEmpty()
            if (code.isEmpty()) {
                showError(getString(R.string.promotion_code_empty))
                return@setOnClickListener
            }
            lifecycleScope.launch {
                val reply = runCatching { promotionRepository.redeemPromotionCode(code) }.getOrNull()
                when {
                    reply == null -> showError(null as String?)
                    reply.isSuccess -> {
                        getCodeInput()?.setText("")
                        showPrize(reply.t.orEmpty())
                    }
                    else -> showError(reply.msg)
                }
            }
        }
    }
}
