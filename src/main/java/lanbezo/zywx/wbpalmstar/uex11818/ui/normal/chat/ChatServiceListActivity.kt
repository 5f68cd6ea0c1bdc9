/*
 * Hosts a chat room list and a side drawer holding a skin fragment, and reflects the chat
 * service's connection progress in a loading dialog. The chat config arrives as an intent extra.
 * It sets the title text and supplies the extras handed to the room settings screen. Each resume
 * marks the public chat room category, starts ChatService and posts a room list query on EventBus.
 * The @Subscribe handlers then react to state, system message and logout events on the main
 * thread, while the title bar's back, settings and menu buttons all route through onClick.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import app.base.BaseActivity

import hx.ActivityBindingFactory
import hx.BindingMode

import chatroom.ChatFragment as ChatListFragment

import delegate.ViewBindingProperty as BindingPropertyDelegate
import delegate.getValue

import app.dialog.ConfirmDialog

import tip.SkinFragment

import yj.ColorResolver
import yj.defaultCommit
import helper.ChatConfigHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import app.appearance.AppConfig as ActivityProvider

import org.greenrobot.eventbus.ThreadMode

import lanbezo.zywx.wbpalmstar.uex11818.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.chat.ChatMessage
import org.sytavik.wbpalmstar.uex11818.base.data.service.ChatService
import lanbezo.zywx.wbpalmstar.uex11818.data.service.ServiceManager
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ActivityChatServiceListBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatPrivateQueryEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatStateEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatSystemMessageEvent

import ss.ButtonAnimator
import ss.DeviceInfo
import app.common.NavigationHelper as NavigationUtil
import app.common.ToastUtils

class ChatServiceListActivity : BaseActivity(), View.OnClickListener {

    companion object

    val isBackEnabled = true

    /**
     * Created with the activity, but commitChatFragment adds it only when neither it nor another
     * fragment already occupies the list container.
     */
    private val chatFragment = ChatListFragment()
    private val configLoader = ChatConfigHelper()
    /**
     * Read once, on first access. The cast is to a non-null type, so the extra must be present
     * before getChatConfig is first called.
     */
    private val configOutput by lazy {
        intent?.extras?.getSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_CONFIG_OUTPUT") as ChatConfigOutput
    }
    /**
     * Inflated through the factory on first access, which happens at setContentView in onCreate.
     */
    private val binding: ActivityChatServiceListBinding by BindingPropertyDelegate {
        ActivityBindingFactory.create(this, ActivityChatServiceListBinding::class.java, BindingMode.INFLATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before any helper below touches binding views.
        setContentView(binding.root)
        window.setBackgroundDrawableResource(R.drawable.chat_window_background)

        // Order matters: the title is set first, then the drawer fragment, then the click
        // listeners, and finally the chat list fragment.
        bindStatusTexts()

        // 设置侧边栏Fragment
        setupChatFragment()

        // 绑定点击事件
        bindClickListeners()

        // 提交Fragment事务
        commitChatFragment()
    }

    override fun onResume() {
        super.onResume()
        // The category is set before the service starts.
        ServiceManager.setIsFromPublicChatRoom(ServiceManager.ChatRoomCategory.PUBLIC)
        // 启动ChatService服务
        startService(Intent(this@ChatServiceListActivity, ChatService::class.java))
        // 获取聊天室列表
        requestRoomList()
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        binding.layoutTitleBar.root.apply {
            // The key is built from the lowercased style, so "Dark" looks up "skin_bar_dark".
            ColorResolver.setSkinBackground(this, "skin_bar_${skinStyle.lowercase()}")
        }
    }

    fun navigateToHome() {
        NavigationUtil.navigateHome(this@ChatServiceListActivity)
    }

    /**
     * 加载聊天配置输出数据
     */
    private fun getChatConfig(): ChatConfigOutput? {
        return configOutput
    }

    /**
     *  ChatService事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEvent(event: ChatStateEvent) {
        // Any exception while handling a step is printed and swallowed, so a bad event cannot
        // crash the screen.
        try {
            Log.d("ChatServiceListAct","ChatServiceEvent ==> DataType: ${event.chatStep?.name}")
            // A null or unlisted step falls to the empty else branch and changes nothing.
            when (event.chatStep) {
                ChatStateEvent.ChatStep.CHAT_SIGN -> {
                    showLoadingMessage(resources.getString(R.string.chat_state_sign))
                }
                ChatStateEvent.ChatStep.CHAT_CONFIG -> {
                    showLoadingMessage(resources.getString(R.string.chat_state_config))
                }
                ChatStateEvent.ChatStep.CHAT_CONNECT -> {
                    showLoadingMessage(resources.getString(R.string.chat_state_connect))
                }
                // 连接成功
                ChatStateEvent.ChatStep.CHAT_CONNECTED -> {
                    // This is the only step that hides the loading state, so the settings icon
                    // stays hidden until a connection succeeds.
                    hideLoading()
                }
                // 重连
                ChatStateEvent.ChatStep.CHAT_RECONNECT -> {
                    showLoadingMessage(resources.getString(R.string.chat_state_reconnect))
                }
                // 提示断开
                ChatStateEvent.ChatStep.CHAT_DISCONNECT -> {
                    showLoadingMessage(resources.getString(R.string.chat_state_disconnect))
                }
                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 系统消息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEvent(event: ChatSystemMessageEvent) {
        // Only type 13 is acted on; every other type is ignored.
        when (event.type) {
            13 -> {
                handleSystemMessage(event.message)
            }
        }
    }

    /**
     * 登出事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEvent(event: LogoutEvent) {
        Log.i("ChatServiceListAct", "LogoutEvent")
        // A logout closes this screen.
        NavigationUtil.close(this)
    }

    /**
     * 请求聊天室列表
     */
    private fun requestRoomList() {
        // The request goes out as an event; this activity does not receive the reply here.
        EventBus.getDefault().post(ChatPrivateQueryEvent(ChatPrivateQueryEvent.Type.GET_ROOM_LIST))
    }

    /**
     * 处理系统消息
     */
    private fun handleSystemMessage(message: ChatMessage?) {
        // Any type 13 message opens the exit dialog.
        showExitDialog()
    }

    /**
     * 设置侧边栏Fragment
     */
    private fun setupChatFragment() {
        // Any failure while setting up the drawer is printed, which leaves the drawer without its
        // content or close listener.
        try {
            // Fragment容器视图ID
            val flFragmentContainerId = R.id.fl_drawer_fragment
            // Fragment的TAG
            val fragmentTag = SkinFragment::class.java.simpleName
            // 获取Fragment 事务处理管理器
            val fragmentManager = supportFragmentManager
            // 尝试在FragmentManager中根据TAG查找已存在的SkinFragment实例
            var skinFragment = fragmentManager.findFragmentByTag(fragmentTag) as? SkinFragment

            // 如果找到已存在的SkinFragment实例
            if (skinFragment != null) {
                // A fragment found by tag, for example after the activity is recreated, is shown
                // again instead of added a second time.
                val existingFragment: SkinFragment = skinFragment
                fragmentManager.defaultCommit(existingFragment, fragmentTag, false, null) { show(existingFragment) }
            } else {
                // 否则，使用自定义的工厂构造函数创建一个新的SkinFragment实例
                val newFragment = SkinFragment.newInstance()
                skinFragment = newFragment
                // A new fragment is added under the tag, so a later lookup with the same tag finds
                // it.
                fragmentManager.defaultCommit(newFragment, fragmentTag, false, null) {
                    add(flFragmentContainerId, newFragment, fragmentTag)
                }
            }
            // 点击时关闭侧边栏
            skinFragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }

            // 设置抽屉内容容器宽度
            binding.flDrawerContent.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        // All three buttons share this activity as their listener and are told apart by view id in
        // onClick.
        binding.layoutTitleBar.ivBack.setOnClickListener(this@ChatServiceListActivity)
        binding.layoutTitleBar.ivSetting.setOnClickListener(this@ChatServiceListActivity)
        binding.layoutTitleBar.ivMenu.setOnClickListener(this@ChatServiceListActivity)
    }

    /**
     * 提交Fragment事务
     */
    private fun commitChatFragment() {
        supportFragmentManager.beginTransaction().apply {
            // Both checks together prevent a duplicate list fragment, whether this instance or a
            // restored one is already attached.
            if (!chatFragment.isAdded && supportFragmentManager.findFragmentById(R.id.fl_chat_list) == null) {
                add(R.id.fl_chat_list, chatFragment)
            }
        }.commitAllowingStateLoss()
    }

    /**
     * 显示加载中消息
     */
    private fun showLoadingMessage(message: String) {
        // The settings icon is hidden while the loading dialog shows; hideLoading undoes both.
        loadingDialog.setShowing(true)
        binding.layoutTitleBar.ivSetting.visibility = View.GONE
    }

    /**
     * 打开聊天室设置
     */
    private fun openRoomSettings() {
        // If no settings activity is provided, the method returns without navigating.
        val intent = Intent(this@ChatServiceListActivity, ActivityProvider.chatSettingsActivity() ?: return)
        // Every extra falls back to null when the config or its role is null.
        intent.putExtra("token", getChatConfig()?.token)
        intent.putExtra("mybet", getChatConfig()?.pushBet)
        intent.putExtra("modify", getChatConfig()?.setted)
        intent.putExtra("memberLevel", getChatConfig()?.role?.level)
        startActivity(intent)
    }

    /**
     * 绑定状态文本
     */
    private fun bindStatusTexts() {
        // The helper decides from the config which of the two callbacks sets the title.
        configLoader.bindConfig(
            getChatConfig(),
            { binding.layoutTitleBar.tvTitle.text = resources.getString(R.string.chat_title_valid) },
            { binding.layoutTitleBar.tvTitle.text = resources.getString(R.string.chat_title_invalid) }
        )
    }

    /**
     * 退出弹窗
     */
    private fun showExitDialog() {
        val confirmDialog = ConfirmDialog(this@ChatServiceListActivity)
        confirmDialog.setTitleText(resources.getString(R.string.chat_exit_dialog_title))
        confirmDialog.setMessage(this@ChatServiceListActivity.resources.getString(R.string.chat_exit_dialog_message))
        confirmDialog.setNegativeText(null)
        confirmDialog.setOnConfirmClickListener {
            confirmDialog.dismiss()
            NavigationUtil.navigate(this@ChatServiceListActivity, NavPage.Main.Home())
        }
        // Outside touches and the back key cannot dismiss the dialog, so the confirm button is the
        // only way out, and it goes to the home page.
        confirmDialog.setCanceledOnTouchOutside(false)
        confirmDialog.setCancelable(false)
        confirmDialog.show()
    }

    /**
     * 隐藏加载
     */
    private fun hideLoading() {
        loadingDialog.setShowing(false)
        // The settings icon becomes reachable again once the service reports a connection.
        binding.layoutTitleBar.ivSetting.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            binding.layoutTitleBar.ivBack.id -> NavigationUtil.close(this)// 返回
            binding.layoutTitleBar.ivSetting.id -> {
                ButtonAnimator.animateClick(binding.layoutTitleBar.ivSetting)
                // Guests get a toast in place of the settings screen; the click animation plays
                // either way.
                if (LoginManager.isGuestLogin()) {
                    ToastUtils.show(this@ChatServiceListActivity, getString(R.string.guest_not_allowed))
                } else {
                    openRoomSettings()
                }
            } // 设置
            binding.layoutTitleBar.ivMenu.id -> {
                // The menu button toggles the drawer. When opening it, the refresh event is posted
                // first, before the drawer becomes visible.
                if (binding.drawerLayout.isDrawerOpen(binding.flDrawerContent)) {
                    binding.drawerLayout.closeDrawers()
                } else {
                    EventBus.getDefault().post(GameMenuRefreshEvent())
                    binding.drawerLayout.openDrawer(binding.flDrawerContent)
                }
            } // 菜单
        }
    }

}
