/*
 * Shows one group chat room. It reads the group, sign data and chat config from the launching
 * intent, then posts ChatGroupRequestEvent requests (subscribe, history, quit, disband) on the
 * event bus. Replies and connection state come back as events handled on the main thread, and each
 * room reply is dropped unless its group id equals this screen's groupId. A toolbar menu, whose
 * visible buttons depend on the caller's role, leads to the invite, edit, mute, members, red
 * packet, disband and quit actions. Mute and red packet requests go through ChatViewModel, whose
 * results are collected from onCreate. The shared groupRoom entity is changed in place by mute and
 * name updates, and the mute button reads it on resume and on room events.
 */
package org.sytavik.wbpalmstar.uex11818.ui.chat

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import hx.ActivityBindingFactory
import hx.BindingMode
import chatroom.ChatFragment
import chatui.NewChatUiHelper
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityChatGroupBinding
import delegate.ViewBindingProperty
import delegate.getValue
import fx.ResourceUtils as ColorResolver
import ext.JsonHelper
import ext.launchAndCollect
import member.ChatMemberDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.request.chat.ChatGroupAddPacketInput
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.request.chat.ChatGroupUpdateMuteStatusInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.chat.ChatPrivateRoom
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatSignData
import org.sytavik.wbpalmstar.uex11818.base.data.service.ChatService
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupReceiveEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatGroupRequestEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatPrivateUIEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatStateEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat.ChatUIEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GoToPageEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.ChatGroupInfoActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.ChatGroupInfoEditActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.ChatGroupListActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.ChatMemberInviteFragment
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.UserSelectionFragment
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupHistoryMessageEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupRoomEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupSubscribeEntity
import app.appearance.AppConfig as ActivityProvider
import redpacket.PacketDialog
import redpacket.RedPacketDialog
import res.R
import util.DialogUtils
import app.common.NavigationHelper as NavigationUtil
import app.common.ToastUtils
import bt.AppComponent
import viewmodel.ChatViewModel
import widget.MessageDialog

/**
 * Acts as the listener for the menu view, the member selection, invite and member dialogs and both
 * red packet dialogs; the callbacks overridden below (onUsersSelected, onBetClick, onSend,
 * onConfirm, onClick) are how those components report back.
 */
class ChatGroupActivity : BaseActivity(), View.OnClickListener, ChatMenuView.Listener,
    UserSelectionFragment.Listener, ChatMemberInviteFragment.Listener,
    ChatMemberDialogFragment.Listener, RedPacketDialog.OnSend, PacketDialog.OnConfirm {

    companion object {
        private const val TAG = "ChatGroupActivity"
    }

    /**
     * Set to true only after the user confirms a disband or quit. When the deletion event then
     * arrives, the first notifyGroupRemoved callback shows the "left" toast instead of the
     * "removed" one.
     */
    private var isLeaving = false
    /**
     * Holds the alert from SHOW_DIALOG_CLOSED so that HIDE_DIALOG_CLOSED can dismiss it; a second
     * SHOW replaces the reference without dismissing the earlier alert.
     */
    private var dialog: MessageDialog? = null

    /**
     * Used both to pick the menu by role in initView and to report a deleted group in
     * handleGroupRoomDelete.
     */
    private val uiHelper = NewChatUiHelper()

    /**
     * A constant that canGoBack returns unchanged.
     */
    private val isToolbarEnabled = true

    /**
     * Selects which menu buttons updateMenuVisibility hides; all buttons get listeners whatever
     * the type.
     */
    enum class MenuType {
        MANAGER, OWNER, USER
    }

    /**
     * One fragment per activity instance; showChatFragment adds it to the container only the first
     * time, while history and room updates are pushed into it directly.
     */
    private val chatFragment: ChatFragment by lazy {
        ChatFragment()
    }

    /**
     * Read once from the intent; every request sends it, and isCurrentGroup compares every
     * incoming reply against it.
     */
    private val groupId: String by lazy {
        intent?.extras?.getString("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_GROUP_ID") ?: ""
    }

    /**
     * The launching intent must carry this extra, because the non-null cast throws on first access
     * otherwise. The same object is mutated in place (muteStatus, groupName) and handed to the
     * fragment and the edit screen.
     */
    private val groupRoom: GroupRoomEntity by lazy {
        intent?.extras?.getSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_GROUP") as GroupRoomEntity
    }

    /**
     * Not used here except to pass on: the private chat and group list screens receive it, and the
     * bet screen gets its platCode.
     */
    private val signData: ChatSignData by lazy {
        intent?.extras?.getSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_SIGN_DATA") as ChatSignData
    }

    /**
     * Its token authorizes the mute and red packet requests, and its bet and role fields are
     * copied into the bet screen's intent.
     */
    private val configOutput: ChatConfigOutput by lazy {
        intent?.extras?.getSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_CONFIG_OUTPUT") as ChatConfigOutput
    }

    private val appFactory = AppComponent.getInstance()
    /**
     * Obtained from ViewModelProvider scoped to this activity with the app factory, so the same
     * instance and its result streams survive a configuration change.
     */
    private val chatViewModel: ChatViewModel by ViewBindingProperty { _: ComponentActivity ->
        ViewModelProvider(this, appFactory).get(ChatViewModel::class.java)
    }

    /**
     * Both dialogs are created once and reused for every open; after a recreation, the restored ones.
     */
    private val packetDialog by lazy { supportFragmentManager.findFragmentByTag(PacketDialog.javaClass.name) as? PacketDialog ?: PacketDialog.newInstance() }
    private val redPacketDialog by lazy { supportFragmentManager.findFragmentByTag(RedPacketDialog.javaClass.name) as? RedPacketDialog ?: RedPacketDialog.newInstance() }

    /**
     * Inflated through ActivityBindingFactory; onCreate passes binding.root to setContentView, so
     * every later view access uses these inflated views.
     */
    private val binding: ActivityChatGroupBinding by ViewBindingProperty { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityChatGroupBinding::class.java, BindingMode.INFLATE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatGroupReceiveEvent) {
        Log.d(TAG, "ChatGroupReceiveEvent onEvent: type: ${event.type}")
        // Only types 3, 4, 8 and 9 are handled; every other type is logged and ignored.
        when (event.type) {
            3 -> { // 收到群聊歷史資料
                handleHistoryMessage(event.responseContent)
            }
            4 -> { // 獲取群聊ws訂閱的結果
                handleSubscribeResponse(event.responseContent)
            }
            8 -> { // 禁言或群管理的情況處理
                handleGroupRoomEvent(event.responseContent)
            }
            9 -> { // 群組被刪除
                handleGroupRoomDelete(event.responseContent)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatStateEvent) {
        // Any exception from the handling below is printed and swallowed, so a failure leaves the
        // indicator in its previous state.
        try {
            Log.d(TAG, "ChatServiceEvent ==> DataType: ${event.chatStep?.name}")
            when (event.chatStep) {
                ChatStateEvent.ChatStep.CHAT_SIGN -> { // 請求聊天用戶簽名
                    // Every step except CHAT_CONNECTED turns the indicator on; showLoading then
                    // sets it again. Only CHAT_CONNECTED turns it off, so after a DISCONNECT it
                    // stays up until a later CONNECTED arrives.
                    loadingDialog.setShowing(true)
                    val message = resources.getString(R.string.chat_state_sign)
                    showLoading(message)
                }
                ChatStateEvent.ChatStep.CHAT_CONFIG -> { // 請求聊天配置參數
                    loadingDialog.setShowing(true)
                    val message = resources.getString(R.string.chat_state_config)
                    showLoading(message)
                }
                ChatStateEvent.ChatStep.CHAT_CONNECT -> { // 開始連接服務器
                    loadingDialog.setShowing(true)
                    val message = resources.getString(R.string.chat_state_connect)
                    showLoading(message)
                }
                ChatStateEvent.ChatStep.CHAT_CONNECTED -> { // 登入成功
                    loadingDialog.setShowing(false)
                }
                ChatStateEvent.ChatStep.CHAT_RECONNECT -> { // 重新連接中
                    loadingDialog.setShowing(true)
                    val message = resources.getString(R.string.chat_state_reconnect)
                    showLoading(message)
                }
                ChatStateEvent.ChatStep.CHAT_DISCONNECT -> { // 連接失敗
                    loadingDialog.setShowing(true)
                    val message = resources.getString(R.string.chat_state_disconnect)
                    showLoading(message)
                }
                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatPrivateUIEvent) {
        try {
            Log.e(TAG, "==>  ChatPrivateUIEvent ==> Type:${event.type}")
            when (event.type) {
                ChatPrivateUIEvent.Type.OPEN_PRIVATE_CHAT_ROOM -> {
                    // The non-null assertion throws when chatUserId is null. The catch below
                    // swallows that, so no screen opens and onPrivateChatOpened is skipped.
                    openPrivateChatRoom(event.chatUserId!!, event.room)
                    chatFragment.onPrivateChatOpened()
                }

                ChatPrivateUIEvent.Type.SHOW_MESSAGE -> {
                    showMessageDialog(event.title, event.msg, null)
                }

                // A kick-out from a private room needs no action on this screen.
                ChatPrivateUIEvent.Type.KICK_OUT_PRIVATE_CHAT_ROOM -> {}

                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 顯示某些訊息的view
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChatUIEvent) {
        val eventType = event.eventType
        val content = event.content
        Log.d(TAG, "ChatDataChangeEvent ==> event.eventType = :${eventType} event.content = :${content}")
        when (event.eventType) {
            ChatUIEvent.DataType.SHOW_DIALOG_CLOSED -> {
                // Pressing the alert's button posts GoToPageEvent, leaving navigation to whichever
                // subscriber handles it.
                dialog = DialogUtils.showAlert(
                    this@ChatGroupActivity,
                    resources.getString(R.string.chat_closed_dialog_title),
                    event.content,
                    resources.getString(R.string.chat_closed_dialog_button)
                ) {
                    EventBus.getDefault().post(GoToPageEvent())
                }
            }
            ChatUIEvent.DataType.HIDE_DIALOG_CLOSED -> {
                dialog?.dismiss()
                dialog = null
            }
            else -> {}
        }
    }

    /**
     * Because this.groupId is a non-null String, a null id from a parsed reply never matches.
     */
    private fun isCurrentGroup(groupId: String?): Boolean = groupId == this.groupId

    /** The loading indicator (it shows no text). */
    @Suppress("UNUSED_PARAMETER")
    private fun showLoading(message: String) = loadingDialog.setShowing(true)

    private fun showChatFragment() {
        // The isAdded check keeps repeated history replies (for example after each red packet)
        // from adding the fragment twice. commitAllowingStateLoss lets the add run even after the
        // state has been saved, at the cost that such an add may not be restored.
        supportFragmentManager.beginTransaction().apply {
            if (!chatFragment.isAdded) {
                add(R.id.chat_fragment_container, chatFragment)
            }
        }.commitAllowingStateLoss()
    }

    /**
     * Toggles against the local copy: muteStatus 0 sends "1", and any other value sends "0" (1 →
     * "0"). groupRoom itself is left unchanged here and only updates when the type 8 room event
     * comes back.
     */
    private fun updateMuteStatus() {
        val request = ChatGroupUpdateMuteStatusInput()
            .setToken(configOutput.token)
            .setGroupId(groupId)
            .setMuteStatus(if (groupRoom.muteStatus == 0) "1" else "0")
        chatViewModel.updateMuteStatus(request)
    }

    private fun showRedPacketDialog() {
        Log.d(TAG, "menuRedPacketClick: ")
        // The listener is set before each show so that the reused dialog instance reports to this
        // activity.
        val dlg = redPacketDialog.setOnSendListener(this)
        dlg.show(supportFragmentManager, RedPacketDialog.javaClass.name)
    }

    private fun observeSendRedPacket() {
        // Registered once from onCreate. On success the whole history is requested again, so the
        // new packet shows up through the type 3 reply rather than being inserted locally; on
        // error the server message is shown as a toast.
        chatViewModel.addPacketResult().launchAndCollect(this) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    Log.d(TAG, "紅包api發送成功")
                    requestGroupHistory(groupId)
                }
                is RepoApiResult.Error -> {
                    Log.d(TAG, "紅包api發送失敗 error: ${result.error.msg}, code: ${result.error.code}")
                    ToastUtils.show(this@ChatGroupActivity, result.error.msg)
                }
                else -> {}
            }
        }
    }

    private fun observeMuteStatus() {
        // Only logs. The button text changes when the matching type 8 room event updates
        // groupRoom.muteStatus.
        chatViewModel.muteStatusResult().launchAndCollect(this) { result ->
            when (result) {
                is RepoApiResult.Success -> Log.d(TAG, "禁言api回傳成功 response: ${result.data}")
                is RepoApiResult.Error -> Log.d(TAG, "禁言api回傳失敗 error message: ${result.error.msg}, code: ${result.error.code}")
                else -> {}
            }
        }
    }

    private fun handleGroupRoomEvent(responseContent: String?) {
        // A null parse result falls back to a default entity, which still has to pass the id check
        // below before anything is touched.
        val entity = JsonHelper.fromJson(responseContent, ActivityProvider.gson(), GroupRoomEntity::class.java)
            ?: GroupRoomEntity()
        if (isCurrentGroup(entity.id)) {
            // Writing into the shared groupRoom lets updateMuteButton and the next
            // updateMuteStatus toggle see the server's value.
            groupRoom.muteStatus = entity.muteStatus // 更新 muteStatus
            // Calls into a method that repeats the id check, which has already passed, and renames
            // the toolbar and groupRoom.
            updateGroupRoomIfCurrent(entity)
            chatFragment.updateGroupRoom(entity)
            updateMuteButton()
        }
    }

    private fun handleHistoryMessage(responseContent: String?) {
        val entity = JsonHelper.fromJson(responseContent, ActivityProvider.gson(), GroupHistoryMessageEntity::class.java)
            ?: GroupHistoryMessageEntity()
        if (isCurrentGroup(entity.groupId)) {
            // The room and the messages are handed over before the fragment is attached, so on the
            // first reply it has its data when it is added.
            chatFragment.setGroupRoom(groupRoom)
            chatFragment.setHistoryMessages(entity, configOutput)
            showChatFragment()
        }
    }

    private fun handleGroupRoomDelete(responseContent: String?) {
        // There is no default entity here: a null parse gives a null id, which never equals
        // groupId, so nothing happens.
        val entity = JsonHelper.fromJson(responseContent, ActivityProvider.gson(), GroupRoomEntity::class.java)
        if (entity?.id == groupId) {
            uiHelper.notifyGroupRemoved(groupRoom, configOutput, {
                if (isLeaving) {
                    ToastUtils.show(this@ChatGroupActivity, getString(R.string.chat_group_left))
                } else {
                    ToastUtils.show(this@ChatGroupActivity, getString(R.string.chat_group_removed))
                }
            }, {
                ToastUtils.show(this@ChatGroupActivity, getString(R.string.chat_group_removed))
            })
            // Leaves for the group list whichever notifyGroupRemoved callback runs.
            goBack()
        }
    }

    private fun handleSubscribeResponse(responseContent: String?) {
        val entity = JsonHelper.fromJson(responseContent, ActivityProvider.gson(), GroupSubscribeEntity::class.java)
            ?: GroupSubscribeEntity()
        if (isCurrentGroup(entity.groupId)) {
            // A subscribe reply only renames the room, and only when it carries a room object.
            entity.groupRoom?.let { updateGroupName(it) }
        }
    }

    // 開啟私聊聊天室
    private fun openPrivateChatRoom(oppositeChatUserId: Long, room: ChatPrivateRoom.Room?) {
        // Passes on the same sign data and config so that the private chat uses this session's
        // credentials; room may be null.
        NavigationUtil.start(this@ChatGroupActivity, ActivityProvider.privateChatActivity()) {
            Bundle().apply {
                putLong("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_USER_ID", oppositeChatUserId)
                putSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_SIGN_DATA", signData)
                putSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_CONFIG_OUTPUT", configOutput)
                putSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_ROOM", room)
            }
        }
    }

    // 開啟下注遊戲
    private fun openBetActivity() {
        // If no bet activity class is provided, the method returns without doing anything.
        // memberLevel is null when the config has no role.
        val intent = Intent(this@ChatGroupActivity, ActivityProvider.betActivity() ?: return)
        intent.putExtra("token", configOutput.token)
        intent.putExtra("mybet", configOutput.pushBet)
        intent.putExtra("modify", configOutput.setted)
        intent.putExtra("memberLevel", configOutput.role?.level)
        intent.putExtra("platcode", signData.t?.platCode)
        startActivity(intent)
    }

    private fun checkLoginAndOpenBet() {
        // Guests only get a toast; everyone else goes straight to the bet screen.
        if (LoginManager.isGuestLogin()) {
            ToastUtils.show(this@ChatGroupActivity, getString(R.string.chat_guest_not_allowed))
        } else {
            openBetActivity()
        }
    }

    // 發送紅包
    private fun sendRedPacket(totalMoney: String, maxMoney: String, totalNum: String) {
        // Only the total amount and the count are required, and maxMoney may be empty. For
        // example, ("100", "", "5") is sent, while ("", "10", "5") only logs and returns.
        if (totalMoney.isEmpty() || totalNum.isEmpty()) {
            Log.d(TAG, "redPacketRequest: totalMoney or totalNum is empty")
            return
        }

        // Packet type is fixed to "0", and the result comes back through addPacketResult in
        // observeSendRedPacket.
        val request = ChatGroupAddPacketInput()
            .setToken(configOutput.token)
            .setPacketType("0")
            .setGroupId(groupId)
            .setTotalMoney(totalMoney)
            .setTotalNum(totalNum)
            .setMaxMoney(maxMoney)
        chatViewModel.addPacket(request)
    }

    private fun updateGroupRoomIfCurrent(entity: GroupRoomEntity) {
        // Used by handleGroupRoomEvent, which has already checked the id, so here the check always
        // passes.
        if (isCurrentGroup(entity.id)) {
            updateGroupName(entity)
        }
    }

    /** The red packet form's send (also a form restored after a recreation). */
    override fun onSend(totalMoney: String, maxMoney: String, totalNum: String) = showRedPacketConfirm(totalMoney, maxMoney, totalNum)

    /**
     * Confirming sends the request with the amounts the confirm holds (a restored one kept them)
     * and also closes the amount entry dialog underneath.
     */
    override fun onConfirm() {
        sendRedPacket(packetDialog.totalMoney, packetDialog.maxMoney, packetDialog.totalNum)
        redPacketDialog.dismissDialog()
    }

    private fun showRedPacketConfirm(totalMoney: String, maxMoney: String, totalNum: String) {
        // The amounts are stored in the confirm dialog itself, and onConfirm reads them back from
        // there. It is shown under its class-name tag so that the lazy lookup finds it after a
        // recreation.
        packetDialog.setPacket(totalMoney, maxMoney, totalNum)
            .setOnConfirmListener(this).also {
                it.show(supportFragmentManager, PacketDialog.javaClass.name)
            }
    }

    // 禁言按钮
    private fun updateMuteButton() {
        binding.menuLayout.apply {
            // Any muteStatus other than 0 or 1 leaves the current button text unchanged.
            when (groupRoom.muteStatus) {
                0 -> muteButton.text = resources.getString(R.string.chat_mute)
                1 -> muteButton.text = resources.getString(R.string.chat_unmute)
            }
        }
    }

    private fun updateGroupName(entity: GroupRoomEntity) {
        // The name is also written into the shared groupRoom, so the edit screen opened later
        // receives the updated name.
        groupRoom.groupName = entity.groupName
        binding.toolbarLayout.apply {
            titleText.text = entity.groupName.toString()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base class registers this screen's @Subscribe handlers on the event bus in onCreate.
        super.onCreate(savedInstanceState)
        // 設置最底層顯示背景
        setContentView(binding.root)
        // Replaces the window background so that it shows behind the transparent parts of the
        // layout.
        window.setBackgroundDrawableResource(R.drawable.chat_group_background)
        // setContentView must run first, because initView and the menu listeners use the bound
        // views.
        initView()
        // Subscription is requested before history; both replies come back later through
        // onEvent(ChatGroupReceiveEvent) and are matched by groupId.
        subscribeGroupRoom(groupId)
        requestGroupHistory(groupId)
        // The result collectors are registered after the requests are posted; the mute and red
        // packet results only follow later user actions.
        observeMuteStatus()
        observeSendRedPacket()
    }

    private fun initView() {
        updateGroupName(groupRoom)
        // The three callbacks are for owner, manager and user in that order. Each wires the same
        // listeners and differs only in the MenuType passed on to updateMenuVisibility.
        uiHelper.dispatchByRole(groupRoom, configOutput, {
            // Owner side
            setupClickListeners(MenuType.OWNER)
        }, {
            // Manager side
            setupClickListeners(MenuType.MANAGER)
        }, {
            // User side
            setupClickListeners(MenuType.USER)
        })
        // The click goes to onClick, which matches the back icon's id and calls goBack.
        binding.toolbarLayout.backIcon.setOnClickListener(this)
        chatFragment.setListener(object : ChatFragment.Listener {

        }
        )
    }

    private fun setupClickListeners(type: MenuType) {
        // The toolbar becomes the action bar here, so the items from onCreateOptionsMenu appear on
        // it.
        setSupportActionBar(binding.toolbarLayout.toolBar) // 设置 Toolbar 为 ActionBar

        // Any menu item toggles the overlay menu, whichever item was tapped.
        binding.toolbarLayout.toolBar.setOnMenuItemClickListener { item ->
            // 在這裡實現選單的點擊事件，用來開關大選單的顯示與否
            binding.menuLayout.root.apply {
                visibility = if (visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            // Returns false, so the click is reported as not handled.
            false
        }

        // Tapping the overlay's background closes the menu. Each button below also closes it after
        // acting.
        binding.menuLayout.root.setOnClickListener {
            binding.menuLayout.root.visibility = View.GONE
        }

        // 开启邀请群员对话框
        binding.menuLayout.addUserButton.setOnClickListener {
            // A new dialog is created on each tap and shown immediately with showNow under an
            // empty tag.
            val dialog = ChatMemberInviteFragment().apply {
                setGroupId(groupId)
            }
            dialog.showNow(supportFragmentManager, "")
            binding.menuLayout.root.visibility = View.GONE
        }

        // 点击群管理按钮开启群组信息编辑页面 => Owner
        binding.menuLayout.editGroupButton.setOnClickListener {
            // The edit screen gets the current groupRoom, including any name already updated by
            // updateGroupName.
            NavigationUtil.start(this@ChatGroupActivity, ChatGroupInfoEditActivity::class.java) {
                Bundle().apply {
                    putString("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_GROUP_ID", groupId)
                    putSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_GROUP", groupRoom)
                }
            }
            binding.menuLayout.root.visibility = View.GONE
        }

        // 点击禁言按钮执行禁言 => Owner & Manager
        binding.menuLayout.muteButton.setOnClickListener {
            updateMuteStatus() // 禁言/取消禁言
            binding.menuLayout.root.visibility = View.GONE
        }

        // 点击成员按钮显示成员列表 => Owner & Manager & User
        binding.menuLayout.membersButton.setOnClickListener {
            val dialog = ChatMemberDialogFragment().apply {
                setGroupId(groupId)
            }
            dialog.showNow(supportFragmentManager, "")
            binding.menuLayout.root.visibility = View.GONE
        }

        // 发包
        binding.menuLayout.redPacketButton.setOnClickListener {
            showRedPacketDialog()
            binding.menuLayout.root.visibility = View.GONE
        }

        // 点击按钮显示解散群组的确认对话框 => Owner
        binding.menuLayout.disbandButton.setOnClickListener {
            val title = getString(R.string.chat_disband_title)
            val message = getString(R.string.chat_disband_message)
            val buttonText = getString(R.string.chat_disband_confirm)
            // isLeaving is set only on confirm, just before the request, so that the deletion
            // event reports "left".
            DialogUtils.showConfirm(this@ChatGroupActivity, title, message, buttonText) {
                isLeaving = true
                requestDisbandGroup(groupId)
            }
            binding.menuLayout.root.visibility = View.GONE
        }

        // 点击按钮显示离开群组的确认对话框 => Manager & User
        binding.menuLayout.quitButton.setOnClickListener {
            val title = getString(R.string.chat_quit_title)
            val message = getString(R.string.chat_quit_message)
            val buttonText = getString(R.string.chat_quit_confirm)
            DialogUtils.showConfirm(this@ChatGroupActivity, title, message, buttonText) {
                isLeaving = true
                requestQuitGroup(groupId)
            }
            binding.menuLayout.root.visibility = View.GONE
        }

        updateMenuVisibility(type)
    }

    /**
     * Only hides views and never makes one visible again, so what stays visible comes from the
     * layout. USER keeps the members and quit controls, OWNER hides only quit, and the else branch
     * covers MANAGER.
     */
    private fun updateMenuVisibility(menuType: MenuType) {
        when (menuType) {
            MenuType.USER -> {
                binding.menuLayout.apply {
                    addUserButton.visibility = View.GONE
                    addUserText.visibility = View.GONE
                    editGroupButton.visibility = View.GONE
                    editGroupText.visibility = View.GONE
                    muteButton.visibility = View.GONE
                    muteText.visibility = View.GONE
                    disbandText.visibility = View.GONE
                    redPacketButton.visibility = View.GONE
                    redPacketText.visibility = View.GONE
                    disbandButton.visibility = View.GONE
                }
            }
            MenuType.OWNER -> {
                binding.menuLayout.apply {
                    quitButton.visibility = View.GONE
                    quitText.visibility = View.GONE
                }
            }
            else -> { // Manager
                binding.menuLayout.apply {
                    addUserText.visibility = View.GONE
                    editGroupButton.visibility = View.GONE
                    redPacketText.visibility = View.GONE
                    disbandButton.visibility = View.GONE
                }
            }
        }
    }

    fun goBack() {
        // Used by the back icon and by group deletion. It opens the list with the same config and
        // sign data, then finishes this screen.
        NavigationUtil.start(this@ChatGroupActivity, ChatGroupListActivity::class.java) {
            Bundle().apply {
                putSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_CONFIG_OUTPUT", configOutput)
                putSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_SIGN_DATA", signData)
            }
        }
        finish()
    }

    fun closePage() {
        NavigationUtil.close(this)
    }

    fun requestDisbandGroup(groupId: String) {
        // Disband, history, quit and subscribe all post the same event type carrying a request
        // type and the group id; any reply arrives asynchronously as a ChatGroupReceiveEvent.
        ChatGroupRequestEvent(ChatGroupRequestEvent.Type.REQUEST_DISBAND).also { event ->
            event.setGroupId(groupId)
            EventBus.getDefault().post(event)
        }
    }

    fun requestGroupHistory(groupId: String) {
        ChatGroupRequestEvent(ChatGroupRequestEvent.Type.REQUEST_QUERY_GROUP_CHAT_HISTORY).also { event ->
            event.setGroupId(groupId)
            EventBus.getDefault().post(event)
        }
    }

    fun requestQuitGroup(groupId: String) {
        ChatGroupRequestEvent(ChatGroupRequestEvent.Type.REQUEST_QUIT_GROUP).also { event ->
            event.setGroupId(groupId)
            EventBus.getDefault().post(event)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only a press on ACTION_DOWN while an EditText has focus is checked. A touch outside that
        // field tells the fragment about it, and the keyboard is hidden only when the point is
        // outside the fragment's own region as well. The event is passed on in every case.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val rect = Rect()
                view.getGlobalVisibleRect(rect)
                if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    if (!chatFragment.containsPoint(event.rawX.toInt(), event.rawY.toInt())) {
                        hideKeyboard(this)
                    }
                    chatFragment.onOutsideTouch()
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    fun subscribeGroupRoom(groupId: String) {
        ChatGroupRequestEvent(ChatGroupRequestEvent.Type.REQUEST_SUBSCRIBE_SERVER_GROUP_ROOM_MESSAGE).also { event ->
            event.setGroupId(groupId)
            EventBus.getDefault().post(event)
        }
    }

    // 选择多个成员后跳转到群组信息详细资料
    override fun onUsersSelected(selectedGroupUsers: ArrayList<*>) {
        // 開始跳轉
        NavigationUtil.start(this@ChatGroupActivity, ChatGroupInfoActivity::class.java) {
            // The list goes in as a Serializable, so its elements must be serializable for the
            // bundle to be written.
            Bundle().apply {
                putSerializable("lanbezo.zywx.wbpalmstar.uex11818.ARG_CHAT_GROUP_USER_LIST", selectedGroupUsers)
            }
        }
    }

    /**
     * Guests are stopped with a toast in checkLoginAndOpenBet; everyone else opens the bet screen.
     */
    override fun onBetClick() {
        checkLoginAndOpenBet()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            binding.toolbarLayout.backIcon.id -> {
                goBack()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true shows the inflated items, and tapping any of them toggles the overlay
        // menu.
        menuInflater.inflate(R.menu.menu_chat_group, menu) // 将菜单资源添加到菜单中
        return true
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // The background resource name is built from the lowercased style, so "Dark" gives
        // "skin_bar_dark".
        ColorResolver.setSkinBackground(binding.toolbarLayout.toolBar, "skin_bar_${skinStyle.lowercase()}")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // 開啟聊天服務
        Intent(this, ChatService::class.java).also { startService(it) }
        // Refreshes the button text from groupRoom, which may have changed while another screen
        // was in front.
        updateMuteButton()
    }

    /**
     * Always true, because it returns the constant isToolbarEnabled.
     */
    fun canGoBack(): Boolean = isToolbarEnabled
}
