/*
 * Shows one ranking-list user's profile: avatar, nickname, account name, level, total bet amount
 * and a grid of up to eight liked games. onCreate reads the user ID from the intent, wires the
 * back and menu buttons, attaches the skin menu fragment inside a drawer and sets up the grid. It
 * then starts collecting the view model's user-info flow before asking the view model to load that
 * user. Each result shows or hides a loading dialog and then either renders the profile or shows a
 * fixed error message. The nested adapter turns each game ID string into its configured name and
 * icon; tapping a game stores its code and opens the lottery game page, and a logout event closes
 * the screen.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.rankings

import hx.ActivityBindingFactory
import hx.BindingMode
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bt.AppComponent
import viewmodel.RankingViewModel
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityRankUserInfoBinding
import com.bumptech.glide.Glide
import tip.SkinFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings.BetUserInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import app.base.BaseActivity
import ss.DeviceInfo
import ss.animateClick
import app.common.formatAmount
import app.common.navigateTo
import ss.orZero
import wm.BetResultResources
import res.IdResources
import wm.LayoutResources
import ext.collectOnLifecycle
import yj.defaultCommit
import yj.ColorResolver
import delegate.LazyBinding
import delegate.getValue

/**
 * 排行榜 - 使用者資料頁面 (RankUserInfoActivity)
 */
class RankUserInfoActivity : BaseActivity() {

    /**
     * Inflated lazily on first access, which happens in onCreate when it becomes the content view.
     */
    private val binding: ActivityRankUserInfoBinding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityRankUserInfoBinding::class.java, BindingMode.INFLATE)
    }
    /**
     * The view model comes from a ViewModelProvider scoped to this activity, using the
     * AppComponent instance as factory, and is created on first use.
     */
    private val rankingViewModel: RankingViewModel by AppComponent.getInstance().let { factory ->
        LazyBinding { _: ComponentActivity ->
            ViewModelProvider(this, factory).get(RankingViewModel::class.java)
        }
    }

    /**
     * Set in onCreate from the intent extra; a missing extra gives 0, so the load request is then
     * made with the string "0".
     */
    private var userId: Long? = null
    /**
     * Built with the activity as context, which the adapter later uses to navigate when a game is
     * tapped.
     */
    private val adapter = RankingAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // 取得傳入的使用者 ID
        userId = intent.getLongExtra("KEY_USER_ID", 0L)

        setupListeners()
        setupMenuFragment()
        setupRecyclerView()
        // Collection begins before the load request that follows, so that request's Loading,
        // Success or Error states reach the handler.
        observeUserInfo()

        // 載入使用者資料
        rankingViewModel.loadUserInfo(userId.toString())
    }

    private fun setupMenuFragment() {
        try {
            val fragId = IdResources.menuFragmentContainer
            val fragTag = SkinFragment::class.java.simpleName
            val fragMgr = supportFragmentManager
            // A fragment already registered under the tag is reused and shown; otherwise a new one
            // is added to the container, so at most one menu fragment exists per tag.
            val skinFragment = (fragMgr.findFragmentByTag(fragTag) as? SkinFragment)?.also {
                fragMgr.defaultCommit(it, fragTag, false, null) { show(it) }
            } ?: run {
                val newFragment: SkinFragment = SkinFragment.newInstance()
                fragMgr.defaultCommit(newFragment, fragTag, false, null) { add(fragId, newFragment, fragTag) }
                newFragment
            }

            // The close action inside the menu closes the drawer that hosts it.
            skinFragment.setOnCloseListener { closeDrawer() }
            // The menu panel is stretched to the full screen width.
            binding.layoutMenu.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun closeDrawer() {
        binding.drawerLayout.closeDrawers()
    }

    private fun setupRecyclerView() {
        // Four columns, so a full list of eight games fills two rows.
        binding.rvLikeGames.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        binding.rvLikeGames.adapter = adapter
    }

    private fun setupListeners() {
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }
        binding.btnMenu.setOnClickListener {
            // Toggles the drawer; before opening, a refresh event is posted so the menu can update
            // its contents.
            if (binding.drawerLayout.isDrawerOpen(binding.layoutMenu)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.layoutMenu)
            }
        }
        // Locked closed stops swipe gestures from opening the drawer, while the button can still
        // open it programmatically.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun observeUserInfo() {
        // Loading shows the dialog; Success hides it and renders; Error shows the message; any
        // other state is ignored.
        rankingViewModel.getUserInfoFlow().collectOnLifecycle(this) { apiResult ->
            if (apiResult is RepoApiResult.Loading) {
                loadingDialog.setShowing(true)
            } else if (apiResult is RepoApiResult.Success) {
                Log.i("RankUserInfoActivity", "使用者資料 成功!!!")
                try {
                    loadingDialog.setShowing(false)

                    // A successful response without data is handled as a failure with an empty
                    // error object.
                    val info = apiResult.data ?: run {
                        showUserError(ErrorOutput()); return@collectOnLifecycle
                    }

                    renderUserInfo(info)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // An exception while rendering is also shown as a failure, carrying the
                    // exception message.
                    showUserError(ErrorOutput(ex.message))
                }
            } else if (apiResult is RepoApiResult.Error) {
                showUserError(apiResult.error)
            }
        }
    }

    /**
     * Hides the loading dialog and always shows the same fixed message, whatever error is passed
     * in.
     */
    private fun showUserError(error: ErrorOutput) {
        Log.e("RankUserInfoActivity", "使用者資料 失敗!!!")
        try {
            loadingDialog.setShowing(false)
            showError("抱歉!暂无用户资料，请稍后再试，谢谢!")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun renderUserInfo(info: BetUserInfoOutput) {
        try {
            // 1. 設定頭像
            with(UserDataManager) {
                loadUserAvatarIcon(binding.ivHeader, info.t?.iconUrl)
            }

            // 2. 設定暱稱
            binding.tvNickName.text = if (info.t?.nickName.isNullOrEmpty()) {
                "昵称未设置"
            } else {
                // A null or empty nickname shows the placeholder text instead.
                info.t?.nickName
            }

            // 3. 設定帳號
            binding.tvUserName.text = info.t?.userName

            // 4. 設定等級
            binding.userIdentityView.setUserLevelCode(info.t?.userLevelCode ?: "")

            // 5. 設定總下注金額
            val tdlApiValue = info.t?.betInfo?.totalMoney
            // A missing total becomes 0 before formatting, so the field still shows an amount
            // followed by the currency.
            val totalBetAmount = tdlApiValue?.toFloat().orZero()

            binding.tvTotalBet.text = totalBetAmount.formatAmount() + " " + AppConfigManager.currency

            // 6. 設定喜愛遊戲列表 (只保留前 8 筆且為有效的遊戲)
            val gameIdList = info.t?.betInfo?.likeGameIds?.filterIndexed { index, s ->
                index < 8 && GameConfigManager.isValidGame(s.toInt())
            }

            // filterIndexed tests the original index, so only the first eight IDs are considered
            // and invalid ones are dropped without replacement: ten IDs with the third invalid
            // give seven games. A null list clears the grid.
            adapter.setData(gameIdList)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Delivered on the main thread; a logout closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("RankUserInfoActivity", "LogoutEvent")
        finish()
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // The toolbar background is picked by a name built from the lowercased skin style, so
        // "Dark" looks up "skin_bar_dark".
        ColorResolver.setSkinBackground(binding.toolBar, "skin_bar_${skinStyle.lowercase()}")
    }

    // --- 內部配接器 ---
    private class RankingAdapter(
        private val context: Context
    ) : RecyclerView.Adapter<RankingAdapter.ViewHolder>() {

        /**
         * Game IDs as strings, in display order.
         */
        private var data: List<String> = emptyList()
        /**
         * One set of options is shared by every row: no animation or transformation, the
         * placeholder icon on load errors, and caching of all data on disk.
         */
        private val glideOptions = com.bumptech.glide.request.RequestOptions()
            .dontAnimate()
            .error(BetResultResources.icGamePlaceholder)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .dontTransform()

        fun setData(list: List<String>?) {
            data = list ?: emptyList()
            // The whole grid is rebound on every update.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutResources.itemRankLikeGame, parent, false)

            return ViewHolder(view)
        }

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            bindGameItem(holder, position)
        }

        private fun bindGameItem(
            viewHolder: ViewHolder,
            rank: Int
        ) {
            try {
                val item = data[rank]
                // When the ID has no configured game, this is null, the name becomes empty and the
                // icon load falls back to the error placeholder.
                val gameSetItem = GameConfigManager.getPlayDataGameByGameId(item)

                viewHolder.name.text = gameSetItem?.name

                Glide.with(viewHolder.icon.context)
                    .load(GameConfigManager.getGameLobbyContentIcon(gameSetItem?.code, gameSetItem?.selfOpen))
                    .apply(glideOptions)
                    .into(viewHolder.icon)

                // Each bind replaces the listener of the recycled holder, so a tap always uses the
                // item currently shown.
                viewHolder.container.setOnClickListener {
                    onGameClick(viewHolder, item, this, it)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        private fun onGameClick(
            viewHolder: ViewHolder,
            item: String,
            adapter: RankingAdapter,
            it: View
        ) {
            // Plays the click animation, stores the game code resolved from this ID as the last
            // game, and only then navigates to the lottery game page.
            viewHolder.container.animateClick()
            GameConfigManager.setLastGameCode(
                GameConfigManager.getGameCodeByGameId(item.toLong())
            )
            adapter.context.navigateTo(
                NavPage.Main.LotteryGame()
            )
        }

        /**
         * Looks up the container, icon and name views once per holder so binding does not search
         * the view tree again.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val container: View = itemView.findViewById(IdResources.layoutGameItem)
            val icon: ImageView = itemView.findViewById(IdResources.ivGameIcon)
            val name: TextView = itemView.findViewById(IdResources.tvGameName)
        }
    }

    companion object {
    }
}
