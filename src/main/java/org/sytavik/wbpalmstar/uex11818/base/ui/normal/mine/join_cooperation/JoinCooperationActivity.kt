/*
 * Shows a cooperation contact screen whose rows are filled from AppConfigManager.appConfig. The
 * boolean "agent" intent extra chooses between the main-agent set and the normal set. onCreate
 * inflates the binding, wires the back and drawer-menu buttons, attaches the tip fragment inside
 * the drawer, then binds the contacts. Every contact row goes through bindContactRow, which hides
 * a row missing its value or link and otherwise sets a click that either runs a given action or
 * opens the link. The phone and Zalo actions read back the text already shown in tvPhone and
 * tvZalo rather than the config.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.join_cooperation

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.base.BaseActivity
import app.common.DimenUtils
import app.common.ToastUtils
import delegate.ViewBindingProperty
import delegate.getValue
import fx.ViewUtils
import yj.FragmentUtils as FragmentNavigator
import fx.ResourceUtils
import tip.TipFragment
import org.sytavik.wbpalmstar.uex11818.base.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityJoinCooperationBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import java.util.Locale

class JoinCooperationActivity : BaseActivity() {

    // 以 inflate 方式创建布局绑定
    val binding: ActivityJoinCooperationBinding by ViewBindingProperty { _: JoinCooperationActivity ->
        hx.FragmentBindingFactory.create(this, ActivityJoinCooperationBinding::class.java, hx.BindingMode.INFLATE)
    }

    /**
     * Read once, on first access, from the "agent" extra; a missing extra means normal mode, so
     * the remark layout is shown.
     */
    val isAgent: Boolean by lazy {
        intent.getBooleanExtra("agent", false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is first touched here, so the layout is inflated before setContentView
        // receives its root.
        setContentView(binding.root)
        bindEvent()
        initTip() // 初始化并管理游戏菜单栏 Fragment

        // Runs last, after the drawer and tip fragment are set up; it is only called from
        // onCreate, so the mode stays fixed for the activity's life.
        upRemarkLayout()

    }

    private fun upRemarkLayout() {
        if (isAgent) {
            bindMainAgentContacts(binding)
            ViewUtils.gone(binding.remarkLayout)
        } else {
            bindContacts(binding)
            ViewUtils.visible(binding.remarkLayout)
        }

    }

    private fun bindEvent() {
        binding.backButton.setOnClickListener { onBackPressed() }

        binding.menuButton.setOnClickListener {
            // The keyboard is hidden before the drawer is toggled either way.
            hideKeyboard(this@JoinCooperationActivity)
            with(binding) {
                // 切换 Drawer 菜单栏的展开与收起
                if (drawerLayout.isDrawerOpen(drawerMenu))
                    drawerLayout.closeDrawers() // 收起
                else {
                    // The refresh event is posted on the default EventBus before openDrawer, and
                    // only when opening, never when closing.
                    org.greenrobot.eventbus.EventBus.getDefault().post(GameMenuRefreshEvent())
                    drawerLayout.openDrawer(drawerMenu) // 展开
                }
            }
        }
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        binding.toolBar.let {
            // Builds the resource name from the lowercased skin style, e.g. "Dark" gives
            // "skin_bar_dark"; Locale.ROOT keeps the lowercasing independent of the device
            // language.
            ResourceUtils.setSkinBackground(it, "skin_bar_${skinStyle.lowercase(Locale.ROOT)}")
        }
    }


    /**
     * 初始化游戏列表菜单栏
     */
    private fun initTip() {
        // Any failure while setting up the menu is printed and swallowed, so the screen still
        // opens, possibly without a working menu.
        try {
            val id: Int = R.id.menu_container
            val fragmentTag: String = TipFragment::class.java.simpleName
            val manager: FragmentManager = supportFragmentManager
            // A TipFragment the manager already holds under this tag, for example after the
            // activity is recreated, is reused and shown instead of adding a second copy.
            val existingFragment: TipFragment? =
                manager.findFragmentByTag(fragmentTag) as? TipFragment
            val tipFragment: TipFragment
            if (existingFragment != null) {
                tipFragment = existingFragment
                FragmentNavigator.defaultCommit(manager, tipFragment, fragmentTag, false, null) {
                    show(tipFragment)
                }
            } else {
                // On first creation the fragment is added into menu_container under the class's
                // simple name, the same tag the lookup above searches for.
                tipFragment = TipFragment.newInstance()
                FragmentNavigator.defaultCommit(manager, tipFragment, fragmentTag, false, null) {
                    add(id, tipFragment, fragmentTag)
                }
            }
            // Set on both paths, so closing from the fragment always closes this activity's
            // drawer; the next line makes the drawer as wide as the screen.
            tipFragment.setOnCloseListener { binding.drawerLayout.closeDrawers() }

            binding.drawerMenu.getLayoutParams().width =
                DimenUtils.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 代理模式下的联系方式
     */
    fun bindMainAgentContacts(binding: ActivityJoinCooperationBinding) {
        // Agent mode uses one config field as both the shown value and the link, so a row is
        // visible whenever that field is non-empty. Only seven rows are bound here; the Facebook,
        // TikTok, Instagram, Discord and X rows are left as the layout defines them.
        val config = AppConfigManager.appConfig

        // No divider is passed for Zalo, so an empty value hides only the row itself.
        bindContactRow(
            binding.rlZalo,
            config.mainAgentZalo,
            config.mainAgentZalo,
            binding.tvZalo
        ) {
            openMainAgentZalo(this@JoinCooperationActivity)
        }

        bindContactRow(
            binding.rlPhone,
            config.agentPhone,
            config.agentPhone,
            binding.tvPhone,
            binding.dividerPhone
        ) {
            callMainAgentPhone(config, this@JoinCooperationActivity)
        }

        // An empty lambda rather than null is passed, so a click does nothing instead of trying to
        // open the email address as a URI.
        bindContactRow(
            binding.rlEmail,
            config.agentEmail,
            config.agentEmail,
            binding.tvEmail,
            binding.dividerEmail
        ) {
            // no-op
        }

        // With no action given, a click hands the field's raw text to ACTION_VIEW; a failure to
        // start an activity is printed and ignored.
        bindContactRow(
            binding.rlTelegram,
            config.mainAgentTelegram,
            config.mainAgentTelegram,
            binding.tvTelegram,
            binding.dividerTelegram
        )

        bindContactRow(
            binding.rlWhatsapp,
            config.mainAgentWhatsApp,
            config.mainAgentWhatsApp,
            binding.tvWhatsapp,
            binding.dividerWhatsapp
        )

        bindContactRow(
            binding.rlWechat,
            config.mainWxUrl,
            config.mainWxUrl,
            binding.tvWecaht,
            binding.dividerWechat
        )

        bindContactRow(
            binding.rlQq,
            config.mainAgentQQ,
            config.mainAgentQQ,
            binding.tvQq,
            binding.dividerQq
        )
    }

    /**
     * 普通模式下的联系方式
     */
    fun bindContacts(binding: ActivityJoinCooperationBinding) {
        // Normal mode pairs each shown value with a separate link field, and a row appears only
        // when both are non-empty.
        val config = AppConfigManager.appConfig

        bindContactRow(
            binding.rlZalo,
            config.zalo,
            config.zaloLink,
            binding.tvZalo
        ) {
            // After the visibility check, the Zalo click ignores zaloLink and builds its target
            // from the shown text in openZalo.
            openZalo(this@JoinCooperationActivity)
        }

        bindContactRow(
            binding.rlPhone,
            config.mainPhone,
            config.mainPhone,
            binding.tvPhone,
            binding.dividerPhone
        ) {
            callPhone(config, this@JoinCooperationActivity)
        }

        bindContactRow(
            binding.rlEmail,
            config.mainEmail,
            config.mainEmail,
            binding.tvEmail,
            binding.dividerEmail
        ) {
            // no-op
        }

        bindContactRow(
            binding.rlTelegram,
            config.telegram,
            config.telegramLink,
            binding.tvTelegram,
            binding.dividerTelegram
        )

        bindContactRow(
            binding.rlWhatsapp,
            config.whatsApp,
            config.whatsAppLink,
            binding.tvWhatsapp,
            binding.dividerWhatsapp
        )

        bindContactRow(
            binding.rlWechat,
            config.wechatApp,
            config.wechatLink,
            binding.tvWecaht,
            binding.dividerWechat
        )

        bindContactRow(
            binding.rlFacebook,
            config.facebook,
            config.facebookLink,
            binding.tvFacebook,
            binding.dividerFacebook
        )

        bindContactRow(
            binding.rlTiktok,
            config.tiktokApp,
            config.tiktokLink,
            binding.tvTiktok,
            binding.dividerTiktok
        )

        bindContactRow(
            binding.rlQq,
            config.qqApp,
            config.qqAppLink,
            binding.tvQq,
            binding.dividerQq
        )

        bindContactRow(
            binding.rlInstagram,
            config.instagramApp,
            config.instagramLink,
            binding.tvInstagram,
            binding.dividerInstagram
        )

        bindContactRow(
            binding.rlDiscord,
            config.discordApp,
            config.discordLink,
            binding.tvDiscord,
            binding.dividerDiscord
        )

        bindContactRow(
            binding.rlX,
            config.twitterApp,
            config.twitterLink,
            binding.tvX,
            binding.dividerX
        )
    }

    fun bindContactRow(
        rowLayout: LinearLayout,
        value: String?,
        url: String?,
        tvValue: TextView,
        divider: View? = null,
        onClickAction: (() -> Unit)? = null
    ) {
        // Null and empty are treated alike: either missing string hides the row and its divider,
        // and no click listener is set.
        val isGone = value.isNullOrEmpty() || url.isNullOrEmpty()

        if (isGone) {
            rowLayout.visibility = View.GONE
            divider?.visibility = View.GONE
        } else {
            // Commas start new lines in the shown text, e.g. "a,b" becomes "a,\nb"; the url
            // argument is left unchanged.
            tvValue.text = value?.replace(",", ",\n")
            rowLayout.setOnClickListener {
                try {
                    // A given action always wins, and the URL is opened only when no action was
                    // passed. Exceptions such as ActivityNotFoundException are printed and
                    // swallowed.
                    if (null == onClickAction && url.orEmpty().isNotEmpty()) {
                        val uri = Uri.parse(url)
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } else onClickAction?.invoke()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun callMainAgentPhone(data: ConfigOutput.Data, ctx: JoinCooperationActivity) {
        // This checks agentPhone, the value shown in this row.
        if (data.agentPhone?.contains(",") != true) {
            // A comma means several numbers; in that case there is no permission request and no
            // call. With a single number, CALL_PHONE is requested and, when granted, dialMainPhone
            // dials the text in tvPhone, which equals agentPhone because only commas are
            // rewritten.
            fx.PermissionRequester.request(ctx, arrayOf(Manifest.permission.CALL_PHONE), 1, { granted ->
                if (granted) {
                    dialMainPhone()
                } else {
                    ToastUtils.show(ctx, ctx.getString(R.string.call_permission_denied))
                }
            }, {})

        }
    }

    fun dialMainPhone() {
        try {
            // Reads the number back from tvPhone and starts nothing when that text is empty.
            // ACTION_CALL relies on CALL_PHONE, which both callers request first; any exception is
            // printed and ignored.
            if (!TextUtils.isEmpty(binding.tvPhone.text)) {
                startActivity(
                    Intent(
                        Intent.ACTION_CALL,
                        Uri.parse("tel:" + binding.tvPhone.text)
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openMainAgentZalo(context: JoinCooperationActivity) {
        val packageName = "com.zing.zalo"
        val packageManager = context.packageManager
        val appIntent = try {
            packageManager.getLaunchIntentForPackage(packageName)
        } catch (e: Exception) {
            Log.e("JoinCooperationActivity", "zalo is not Install")
            null
        }
        // A null launch intent, or an exception from the lookup, is treated as Zalo not being
        // installed and sends the user to the store page for the package.
        if (appIntent == null) {
            val marketIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=$packageName")
            }
            context.startActivity(marketIntent)
        } else {
            val zaUrl = "https://zalo.me/" +
                    binding.tvZalo.text.toString().replace("+", "")
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(zaUrl))
            context.startActivity(i)
        }

    }


    /**
     * Same lookup and link building as openMainAgentZalo; the result depends only on tvZalo's
     * text, which in normal mode comes from config.zalo.
     */
    private fun openZalo(context: JoinCooperationActivity) {
        val packageName = "com.zing.zalo"
        val packageManager = context.packageManager
        val appIntent = try {
            packageManager.getLaunchIntentForPackage(packageName)
        } catch (e: Exception) {
            Log.e("JoinCooperationActivity", "zalo is not Install")
            null
        }
        if (appIntent == null) {
            val marketIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=$packageName")
            }
            context.startActivity(marketIntent)
        } else {
            val zaUrl = "https://zalo.me/" +
                    binding.tvZalo.text.toString().replace("+", "")
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(zaUrl))
            context.startActivity(i)
        }
    }

    private fun callPhone(data: ConfigOutput.Data, ctx: JoinCooperationActivity) {
        // Same flow as callMainAgentPhone, but it checks mainPhone, the value this row shows in
        // normal mode; a comma in it means a click does nothing.
        if (data.mainPhone?.contains(",") != true) {
            fx.PermissionRequester.request(ctx, arrayOf(Manifest.permission.CALL_PHONE), 1, { granted ->
                if (granted) {
                    dialMainPhone()
                } else {
                    ToastUtils.show(ctx, ctx.getString(R.string.call_permission_denied))
                }
            }, {})

        }
    }

    companion object

}
