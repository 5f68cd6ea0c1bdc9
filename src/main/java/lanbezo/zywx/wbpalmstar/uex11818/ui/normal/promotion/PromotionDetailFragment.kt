/*
 * Shows one promotion, passed in through fragment arguments, in one of two layouts. When the
 * promotion has a second image URL, only that poster appears. Otherwise a banner, a title, a date
 * range and an HTML body appear, with the body shown in a static WebView. Tapping either image
 * opens the promotion's link. From resume until stop, the fragment holds a shared popup notice
 * lock in MessageManager, and under one theme code it recolours text and card backgrounds.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion

import hx.ActivityBindingFactory
import hx.BaseBindingFragment
import hx.BindingMode

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.ViewModelProvider

import viewmodel.MainViewModel

import com.fuzh.vnsx3.vnsxv3.databinding.FragmentPromotionDetailBinding

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.text.Charsets

import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.Promotion
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MessageManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

import app.appearance.ThemeManager as AppearanceManager

import app.common.JumpUtil as AgentWebNavigator
import common.gone
import common.visible

import wm.StringRes

import ext.getColorByName as getColor
import fx.load
import extensions.setTextColorByName

import delegate.LazyProperty
import delegate.getValue

@SuppressLint("SetJavaScriptEnabled")
class PromotionDetailFragment : BaseBindingFragment<FragmentPromotionDetailBinding>() {

    private val tag = this.javaClass.simpleName

    // 直接从 arguments 获取 Promotion 对象
    private val promotionLazy by lazy {
        // Read once, on first access. The value is null when there are no arguments, when the key
        // is absent, or when the stored value is not a Promotion. Every use below reads it through
        // safe calls.
        arguments?.getSerializable(ARG_PROMOTION) as? Promotion
    }

    /**
     * Scoped to the host activity, so this is the same instance that any caller using that
     * activity as owner receives.
     */
    private val mainViewModel: MainViewModel by LazyProperty {
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }


    override val binding: FragmentPromotionDetailBinding by LazyProperty {
        ActivityBindingFactory.create(this, FragmentPromotionDetailBinding::class.java, null, false, BindingMode.INFLATE)
    }

    // 通过 promotionLazy 获取 promotion
    private val promotion: Promotion?
        get() = promotionLazy

    companion object {
        private const val ARG_PROMOTION = "arg_promotion"

        /**
         * 创建一个新的 PromotionDetailFragment 并通过 Bundle 传递 Promotion 对象
         */
        fun newInstance(promotion: Promotion?): PromotionDetailFragment {
            // The promotion is stored as a Serializable under ARG_PROMOTION, so the framework
            // keeps it with the arguments. A null promotion is stored as well and later reads back
            // as null.
            return PromotionDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PROMOTION, promotion)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun FragmentPromotionDetailBinding.setupView() {
        // A non-empty second image URL selects the poster-only layout. A null promotion or a null
        // or empty URL falls through to the else branch.
        if (!promotion?.imageUrl2.isNullOrEmpty()) {
            ivImage1Layout.visible()
            imageLayout.gone()
            tvTitle.gone()
            tvDate.gone()
            webviewLayout.gone()

            val posterUrl = AppConfigManager.appConfig.resServerHost + promotion?.imageUrl2
            if (!promotion?.imageUrl2.isNullOrEmpty()) {
                ivImage1.load(posterUrl)
            }

            ivImage1.setOnClickListener {
                openPosterLink(root.context)
            }
        } else {
            ivImage1Layout.gone()
            imageLayout.visible()
            tvTitle.visible()
            tvDate.visible()
            webviewLayout.visible()

            // If imageUrl1 is null, the concatenation produces the host followed by the text null.
            // For that reason loading is guarded by the emptiness check.
            val bannerUrl = AppConfigManager.appConfig.resServerHost + promotion?.imageUrl1
            if (!promotion?.imageUrl1.isNullOrEmpty()) {
                ivImage.load(bannerUrl)
            }

            ivImage.setOnClickListener {
                openPosterLink(root.context)
            }

            tvTitle.text = promotion?.imageText1
            val timeString = getString(StringRes.PromotionTimeString)
            // 格式化开始和结束时间
            val startTime = promotion?.startEffectTime?.formatTimestamp()
            val endTime = promotion?.endEffectTime?.formatTimestamp()
            // Start and end are joined with a tilde, for example "label: 2024/01/01~2024/01/31".
            tvDate.text = "$timeString: $startTime~$endTime"

            val mWebView = webview
            mWebView.webViewClient = object : WebViewClient() {
                // Returning true for every URL stops the WebView from navigating on its own. URLs
                // starting with http, https included, open in an external activity, and other
                // schemes are dropped. A failed launch, such as one with no handling activity, is
                // only printed.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (url.startsWith("http")) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    return true
                }
            }

            // This fixed background matches the day card colour that onResume uses.
            mWebView.setBackgroundColor(Color.parseColor("#F2F5FF"))
            mWebView.isScrollContainer = false
            mWebView.isVerticalScrollBarEnabled = false
            mWebView.isClickable = false

            val webSettings = mWebView.settings
            webSettings.javaScriptEnabled = false // 禁止js
            webSettings.setSupportZoom(false) // 禁止放大缩小
            webSettings.builtInZoomControls = false // 禁止显示放大缩小按钮
            webSettings.displayZoomControls = true
            mWebView.isFocusable = false // 禁止获取焦点

            // The body HTML gets a style block prepended that removes margins and pads lists. In
            // night appearance, the block also forces links and text to white.
            if (!promotion?.imageText2.isNullOrEmpty()) {
                val isNight = AppConfigManager.isAppearanceStyleIsNight
                val webDefaultStyle = "<style>*{margin: 0;}ul,ol{padding: 0 1em;}" +
                        "li{display: list-item;text-align: -webkit-match-parent;unicode-bidi: isolate;" +
                        "overflow: initial !important;}" + (if (isNight) "a{color:#fff;}" +
                        "p," + "ul,ol,li," + "td," +
                        "h1,h2,h3,h4,h5," + "caption{color:#FFFFFF;}" else "") + "</style>"

                // Passing the UTF-8 bytes as base64 lets loadData take the HTML without
                // percent-escaping it. The declared encoding must stay base64 to match.
                val data = (webDefaultStyle + promotion?.imageText2).toByteArray(Charsets.UTF_8)
                val base64 = Base64.encodeToString(data, Base64.NO_PADDING)
                mWebView.loadData(base64, "text/html", "base64")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The lock is set on every resume and cleared in onStop.
        MessageManager.popupNoticeLock = true
        val resourceCode = AppearanceManager.currentTheme()
        val christmas = "ph"
        // Only the theme code ph triggers the recolouring below. Other themes keep the layout's
        // own colours.
        if (resourceCode == christmas) {
            binding.run {
                // 设置文本颜色
                tvTitle.setTextColorByName("ph_primary_text".addAppearanceSuffix())
                tvDate.setTextColorByName("ph_secondary_text".addAppearanceSuffix())

                // 设置卡片和 WebView 背景颜色
                val cardColor = if (AppearanceManager.appearanceStyle() == AppearanceStyle.DAY) {
                    Color.parseColor("#F2F5FF")
                } else {
                    context?.getColor("ph_main_card_night".addSkinColorSuffix())
                } ?: Color.parseColor("#e8ebef")
                webviewLayout.setCardBackgroundColor(cardColor)
                webview.setBackgroundColor(cardColor)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        MessageManager.popupNoticeLock = false
    }

    private fun openPosterLink(context: Context) {
        // Does nothing when the promotion is null or its link is null or empty.
        promotion?.imageLink?.takeIf { it.isNotEmpty() }?.let {
            AgentWebNavigator.openUrl(this.context, it)
        }
    }

    /**
     * The Long is read as milliseconds since the epoch and formatted in the default locale and
     * time zone. For example, 86400000 gives 1970/01/02 under UTC.
     */
    private fun Long.formatTimestamp(format: String = "yyyy/MM/dd"): String =
        SimpleDateFormat(format, Locale.getDefault()).format(Date(this))

}
