/*
 * Hosts a chat screen that combines a group list, a chat header, a chat fragment, a toolbar and a
 * side drawer menu. Chat config and sign data are resolved once, in order of preference, from
 * intent extras, then ChatManager, then empty defaults. onCreate builds the views and fragments.
 * onResume starts ChatService and refreshes the fragment. ChatStateEvent steps then toggle the
 * loading dialog, and the connected step rebinds the header and group list. ChatPrivateUIEvent
 * opens a private chat screen or shows a message, and the toolbar buttons lead to the bet screen,
 * the drawer or back.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import app.base.BaseActivity
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityChatGroupListBinding
import delegate.LazyBinding
import delegate.getValue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import fx.ResourceUtils as ColorResolver
import yj.FragmentUtils
import chatroom.ChatFragment
import java.util.ArrayList
import java.util.Locale
import tip.SkinFragment
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.chat.ChatPrivateRoom
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatSignData
import org.sytavik.wbpalmstar.uex11818.base.data.service.ChatService
import org.sytavik.wbpalmstar.uex11818.base.data.manager.ChatManager
import lanbezo.zywx.wbpalmstar.uex11818.data.service.ServiceManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatPrivateUIEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatStateEvent
import app.appearance.AppConfig as ActivityProvider
import res.R
import ss.ButtonAnimator
import ss.DeviceInfo
import app.common.NavigationHelper as NavigationUtil
import app.common.ToastUtils
import hx.ActivityBindingFactory
import hx.BindingMode

class ChatGroupListActivity : BaseActivity(), ChatGroupView.Listener, View.OnClickListener,
    ChatGroupPanel.Callback {

    /**
     * One instance is kept for the activity's life, so addChatFragment must check isAdded before
     * adding it again.
     */
    private val chatFragment = ChatFragment()
    val backEnabled = true

    /**
     * The value is fixed on first read. Later ChatManager updates are only seen where ChatManager
     * is read directly, as in the CHAT_CONNECTED branch.
     */
    private val configOutput by lazy {
        // Opened from the bottom bar (NavPage.Others.Chat) there are no extras: the chat session
        // comes from ChatManager once ChatService has it (the header is bound again on connect).
        intent?.extras?.getSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_CONFIG_OUTPUT") as? ChatConfigOutput
            ?: ChatManager.chatConfigOutput ?: ChatConfigOutput()
    }
    /**
     * Falls back the same way as configOutput and is never null, so callers only need safe calls
     * on its fields, such as signData.t.
     */
    private val signData by lazy {
        intent?.extras?.getSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_SIGN_DATA") as? ChatSignData
            ?: ChatManager.signData ?: ChatSignData()
    }

    /**
     * Inflated on first access; setContentView in onCreate is that first access, so every view
     * lookup after it uses the same inflated tree.
     */
    private val binding by LazyBinding {
        ActivityBindingFactory.create(this, ActivityChatGroupListBinding::class.java, BindingMode.INFLATE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("BaseActivity", "LogoutEvent")
        // Any logout closes this screen regardless of chat state.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatStateEvent) {
        try {
            Log.d(
                "BaseActivity",
                "ChatServiceEvent ==> DataType: ${event.chatStep?.name}"
            )
            // Each step before the connection is made shows the loading dialog and hides the bet
            // button; only CHAT_CONNECTED reverses that.
            when (event.chatStep) {
                ChatStateEvent.ChatStep.CHAT_SIGN -> {
                    showLoading(resources.getString(R.string.content_login_chat_server_hint))
                }
                ChatStateEvent.ChatStep.CHAT_CONFIG -> {
                    showLoading(resources.getString(R.string.content_login_chat_sign_hint))
                }
                ChatStateEvent.ChatStep.CHAT_CONNECT -> {
                    showLoading(resources.getString(R.string.content_login_chat_room_hint))
                }
                ChatStateEvent.ChatStep.CHAT_CONNECTED -> {
                    hideLoading()
                    // ChatManager's current value is preferred because the lazy configOutput may
                    // be an empty default when the screen was opened without extras.
                    binding.chatHeader.bind(ChatManager.chatConfigOutput ?: configOutput)
                    binding.chatGroupView.bind(ChatManager.chatConfigOutput ?: configOutput, ChatManager.signData ?: signData)
                }
                ChatStateEvent.ChatStep.CHAT_RECONNECT -> {
                    showLoading(resources.getString(R.string.content_live_chat_loading2))
                }
                ChatStateEvent.ChatStep.CHAT_DISCONNECT -> {
                    showLoading(resources.getString(R.string.content_live_chat_loading))
                }
                else -> {

                }

            }
        } catch (e: Exception) {
            // Errors during handling are printed and swallowed, so a bad event leaves the screen
            // in its previous loading state.
            e.printStackTrace()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatPrivateUIEvent) {
        try {
            Log.e("BaseActivity", "==>  ChatPrivateUIEvent ==> Type:${event.type}")
            when (event.type) {
                ChatPrivateUIEvent.Type.OPEN_PRIVATE_CHAT_ROOM -> {
                    // A null chatUserId throws here and lands in the catch below, so no private
                    // chat opens.
                    openPrivateChat(event.chatUserId!!, event.room)
                }
                ChatPrivateUIEvent.Type.SHOW_MESSAGE -> {
                    showMessageDialog(event.title, event.msg, null)
                }
                else -> {

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content must be set before the later steps, because they all reach views through
        // binding.
        setContentView(binding.root)
        window.setBackgroundDrawableResource(R.drawable.main_bg)
        setupFragment()
        setupListeners()
        addChatFragment()
    }

    override fun onResume() {
        super.onResume()
        // The public category is set again on every resume, before the service start that follows.
        ServiceManager.setIsFromPublicChatRoom(ServiceManager.ChatRoomCategory.PUBLIC)
        startService(Intent(this, ChatService::class.java))
        // The fragment is refreshed on every return to the screen, not only on first creation.
        chatFragment.refresh()
    }

    // Reuses the drawer menu fragment when it already exists, otherwise adds a new one
    private fun setupFragment() {
        try {
            val fragmentId = R.id.menu_fragment_container
            val tag = SkinFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            // Looking the fragment up by its class name tag lets a fragment restored after
            // recreation be shown instead of adding a duplicate.
            val existing = fragmentManager.findFragmentByTag(tag) as? SkinFragment
            val fragment: SkinFragment

            if (existing != null) {
                fragment = existing
                FragmentUtils.defaultCommit(fragmentManager, existing, tag, false, null) {
                    show(existing)
                }
            } else {
                fragment = SkinFragment.newInstance()
                FragmentUtils.defaultCommit(fragmentManager, fragment, tag, false, null) {
                    add(fragmentId, fragment, tag)
                }
            }

            // The close listener is attached in both branches, so a reused fragment also closes
            // the drawer.
            fragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }

            // The drawer panel is stretched to the full screen width.
            binding.drawerMenu.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupListeners() {
        // The group view gets the session data before loadGroups is called. Both the group view
        // and the header are bound again with fresher values on CHAT_CONNECTED.
        binding.chatGroupView.bind(configOutput, signData)
        binding.chatGroupView.loadGroups()
        binding.chatHeader.bind(configOutput)
        // This activity is the listener, so onNavigateHome and onGroupUsersSelected are called
        // back here.
        binding.chatGroupView.setListener(this)
        binding.toolbarLayout.btnBack.setOnClickListener(this)
        binding.toolbarLayout.btnBet.setOnClickListener(this)
        binding.toolbarLayout.btnMenu.setOnClickListener(this)
    }

    private fun addChatFragment() {
        chatFragment.setChatData(configOutput, signData)
        val transaction = supportFragmentManager.beginTransaction()
        // Adding an already added fragment would throw, so an empty transaction is committed
        // instead in that case.
        if (!chatFragment.isAdded) {
            transaction.add(R.id.content_chat_container, chatFragment)
        }
        // Commits even after state has been saved; the change may then be lost if the activity is
        // restored.
        transaction.commitAllowingStateLoss()
    }

    private fun showLoading(loadingMsg: String) {
        // Paired with hideLoading: the bet button is hidden exactly while the dialog shows.
        loadingDialog.setShowing(true)
        binding.toolbarLayout.btnBet.visibility = View.GONE
    }

    private fun openPrivateChat(oppositeChatUserId: Long, room: ChatPrivateRoom.Room?) {
        NavigationUtil.openActivity(
            this,
            ActivityProvider.privateChatActivity()
        ) {
            Bundle().apply {
                // Passes the lazily resolved values, not ChatManager's latest ones; room may be
                // null.
                putLong("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_USER_ID", oppositeChatUserId)
                putSerializable(
                    "lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_SIGN_DATA",
                    signData
                )
                putSerializable(
                    "lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_CONFIG_OUTPUT",
                    configOutput
                )
                putSerializable(
                    "lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_ROOM",
                    room
                )
            }
        }
    }

    private fun hideLoading() {
        loadingDialog.setShowing(false)
        binding.toolbarLayout.btnBet.visibility = View.VISIBLE
    }

    override fun onNavigateHome() {
        NavigationUtil.navigateHome(this)
    }

    override fun onGroupUsersSelected(selectedGroupUsers: ArrayList<*>) {
        NavigationUtil.openActivityForResult(this, ChatGroupInfoActivity::class.java) {
            Bundle().apply {
                // The selection travels as a Serializable extra to ChatGroupInfoActivity, opened
                // for a result.
                putSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_GROUP_USER_LIST", selectedGroupUsers)
            }
        }
    }

    override fun onClick(view: View?) {
        // A null view or an unknown id matches no branch and does nothing.
        when (view?.id) {
            binding.toolbarLayout.btnBack.id -> {
                finish()
            }
            binding.toolbarLayout.btnBet.id -> {
                ButtonAnimator.animateClick(binding.toolbarLayout.btnBet)
                // Guests get a toast instead of the bet screen.
                if (LoginManager.isGuestLogin()) {
                    ToastUtils.show(this@ChatGroupListActivity, getString(R.string.guest_cannot_recharge))
                } else {
                    launchChatRoom()
                }
            }
            binding.toolbarLayout.btnMenu.id -> {
                if (binding.drawerLayout.isDrawerOpen(binding.drawerMenu)) {
                    binding.drawerLayout.closeDrawers()
                } else {
                    // The refresh event is posted before opening, so the menu can update as the
                    // drawer slides in.
                    EventBus.getDefault().post(GameMenuRefreshEvent())
                    binding.drawerLayout.openDrawer(binding.drawerMenu)
                }
            }
        }
    }

    private fun launchChatRoom() {
        // If no bet activity is provided, the click does nothing.
        val intent = Intent(this, ActivityProvider.betActivity() ?: return)
        intent.putExtra("token", configOutput.token)
        intent.putExtra("mybet", configOutput.pushBet)
        intent.putExtra("modify", configOutput.setted)
        // Both this extra and platcode are null when role or t is missing.
        intent.putExtra("memberLevel", configOutput.role?.level)
        intent.putExtra("platcode", signData.t?.platCode)
        startActivity(intent)
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // The key is built as "skin_bar_" plus the lowercased style, so "Dark" gives
        // "skin_bar_dark". Locale.ROOT keeps the result the same on devices whose language
        // lowercases letters differently.
        ColorResolver.setSkinBackground(
            binding.toolbarLayout.root,
            "skin_bar_${
                skinStyle.lowercase(
                    Locale.ROOT
                )
            }"
        )
    }

}
