/*
 * Shows the agent agreement as a web page, with back, join, register and login buttons around it.
 * onCreate attaches the lazily inflated binding and calls loadRuleWebPage. That method first runs
 * setupViews to set the buttons' visibility and click handlers. It then installs a WebViewClient
 * that shows the inherited loadingDialog while a page loads and hides it when loading ends, and
 * loads the agreement URL. setButtonSizes runs last, so its 40dp heights are applied after any
 * layout params that setupViews replaces.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.register

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.os.bundleOf
import app.base.BaseActivity
import delegate.LazyBinding
import delegate.getValue
import display.DensityUtils
import app.common.JumpUtil as AgentWebNavigator
import app.common.NavigationHelper as NavigationUtil
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ActivityRegisterAgentRuleBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import app.appearance.AppConfig as ActivityProvider
import math.NumberRounding
import hx.ActivityBindingFactory
import hx.BindingMode
import ext.setSkinBackground
import ext.setSize
import fx.ViewUtils

/**
 * 代理協議
 * 展示APP代理協議
 */
class RegisterAgentRuleActivity : BaseActivity() {

    private var fullScreen: Boolean = false

    // ViewBinding，對應 activity_register_agent_rule.xml
    private val binding: ActivityRegisterAgentRuleBinding by LazyBinding {
        // Inflated on first access, which happens in onCreate through setContentView.
        ActivityBindingFactory.create(this, ActivityRegisterAgentRuleBinding::class.java, BindingMode.INFLATE)
    }

    fun isFullScreen(): Boolean = fullScreen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        loadRuleWebPage()
        setButtonSizes()
    }

    /**
     * 設定按鈕尺寸
     */
    private fun setButtonSizes() {
        binding.btnRegister.setSize(height = 40.dpToPx<Int>())
        binding.btnLogin.setSize(height = 40.dpToPx<Int>())
    }

    /**
     * 代理協議網址
     */
    private fun agentRulePageUrl(): String {
        val path = AppConfigManager.getPhHomePath()
        // No separator is added between the domain and the path, so a path "/x" produces domain +
        // "/x/agent-des.html".
        return "${ApiUrl.staticResDomain()}$path/agent-des.html"
    }

    /**
     * 初始化頁面元件
     */
    private fun setupViews() {
        // 依據配置決定是否顯示立即註冊按鈕
        if (!AppConfigManager.isDisplayAgentRegister()) {
            binding.btnRegister.visibility = View.GONE

            // These params replace the login button's own: width 175dp, height MATCH_PARENT,
            // horizontal margins 16dp and vertical margins 8dp.
            val lp = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                setMargins(16.dpToPx<Int>(), 8.dpToPx<Int>(), 16.dpToPx<Int>(), 8.dpToPx<Int>())
                width = 175.dpToPx<Int>()
            }
            binding.btnLogin.layoutParams = lp
        }
        // 返回鍵
        binding.btnBack.setOnClickListener {
            finish()
        }
        // 加入合作
        binding.btnJoin.setOnClickListener {
            // The "agent" flag set to true travels to the join-cooperation page in its bundle.
            NavigationUtil.navigate(this, NavPage.Others.JoinCooperation, bundleOf("agent" to true))
        }
        // 快速註冊
        binding.btnRegister.setOnClickListener {
            startActivity(Intent(this, ActivityProvider.getRegisterActivityClass()))
        }
        // 代理登入網頁
        binding.btnLogin.setOnClickListener {
            // Opens whatever agentUrl the current app config holds.
            AgentWebNavigator.openUrl(this, AppConfigManager.getAppConfig().agentUrl)
        }
    }

    /**
     * 載入代理協議網頁
     */
    private fun loadRuleWebPage() {
        setupViews()
        Log.d("RegisterAgentRuleAct", "載入網頁：${agentRulePageUrl()}")
        // The client is set before loadUrl, so the start of the first page load already shows the
        // loading dialog.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // 資料加載完成，結束 BaseActivity 的 Loading
                loadingDialog.setShowing(false)
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // 資料開始加載，顯示 BaseActivity 的 Loading
                loadingDialog.setShowing(true)
                super.onPageStarted(view, url, favicon)
            }
        }
        binding.webView.loadUrl(agentRulePageUrl())
    }

    /**
     * 更新成皮膚配置檔
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // The style is lowercased for drawable names, e.g. "Dark" becomes
        // "agent_register_rounded_dark", but it keeps its case in the color key below
        // ("skinPrimaryDark").
        binding.btnRegister.setSkinBackground("agent_register_rounded_${skinStyle.lowercase()}")
        binding.btnLogin.setSkinBackground("agent_login_rounded_${skinStyle.lowercase()}")
        ViewUtils.textColor(binding.btnLogin, "skinPrimary$skinStyle")
    }

    companion object
}

/**
 * 依螢幕密度將 dp 換算為像素；換算為整數時，介於 0 與 1 之間的值以 1 計
 */
private inline fun <reified T : Number> Number.dpToPx(): T {
    // With density 2.0, 20dp gives 40px, and 0.3dp gives 0.6px, which the Int and Long branches
    // raise to 1 so that small positive sizes never round to 0. Zero and negative values are not
    // clamped.
    val px = toFloat() * DensityUtils.density()
    return when (T::class) {
        // Float is returned unrounded; any type other than Float, Double, Int or Long throws.
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> NumberRounding.roundToInt(if (px > 0f && px < 1f) 1f else px) as T
        Long::class -> NumberRounding.roundToLong(if (px > 0f && px < 1f) 1f else px) as T
        else -> throw IllegalStateException("Type not supported")
    }
}
