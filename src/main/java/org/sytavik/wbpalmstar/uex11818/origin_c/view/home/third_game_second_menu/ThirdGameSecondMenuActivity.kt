/*
 * Hosts a third-party game screen. onCreate inflates the binding, styles the status bar,
 * optionally installs a side drawer menu, and places a web fragment in the main container. That
 * fragment gets the category, firm code and menu flag read from the intent. It then starts
 * collecting two view model flows, which drive the shared loading dialog. onGameSelected either
 * closes the screen or asks the view model to enter a game. The login result flow then launches
 * that game or shows a modal error dialog.
 */
package org.sytavik.wbpalmstar.uex11818.origin_c.view.home.third_game_second_menu

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import hx.ActivityBindingFactory
import hx.BindingMode
import bt.AppComponent
import app.account.ThirdGameViewModel as GameViewModel
import tip.SkinFragment
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityThirdGameSecondMenuThemeCBinding
import thirdgame.ThirdGameLauncher as GameLauncher
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import app.appearance.AppConfig as ActivityProvider
import app.base.BaseActivity
import ss.DeviceInfo
import navigation.ResourceProvider as ResourceHelper
import app.home.game.WebFragment as DoorFragment
import kotlinx.coroutines.flow.launchIn
import app.dialog.CustomDialog as ConfirmDialog
import ext.collectWithLifecycle
import yj.defaultCommit
import ss.getStatusBarHeight
import yj.verticalPadding
import delegate.LazyBinding
import delegate.getValue
import com.fuzh.vnsx3.vnsxv3.R

class ThirdGameSecondMenuActivity : BaseActivity() {
    /**
     * Defaults to true when the extra is absent, so the drawer menu is set up unless the caller
     * passes false.
     */
    private val showMenuFlag by lazy { intent.getBooleanExtra("is_show_menu", true) }
    private val firmCode by lazy { intent.getStringExtra("firm_code") }
    private val gameCode by lazy { intent.getStringExtra("game_code") }

    /**
     * The safe cast yields null when the extra is missing or of another type; onCreate then falls
     * back to GameMenu.DZ.
     */
    private val homeCategory: HomeFirstLevelMenuCategory? by lazy {
        intent.getParcelableExtra<Parcelable>("home_category") as? HomeFirstLevelMenuCategory
    }

    /**
     * The factory is taken from AppComponent when the delegate is created, while the
     * ViewModelProvider call sits inside the LazyBinding lambda.
     */
    private val gameViewModel: GameViewModel by AppComponent.getInstance().let { factory ->
        LazyBinding { _: ComponentActivity ->
            ViewModelProvider(this, factory).get(GameViewModel::class.java)
        }
    }
    /**
     * Read first by setContentView in onCreate; every later view access goes through this same
     * binding.
     */
    private val binding: ActivityThirdGameSecondMenuThemeCBinding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(
            this,
            ActivityThirdGameSecondMenuThemeCBinding::class.java,
            BindingMode.INFLATE
        )
    }

    /**
     * Opens only drawerMenu, but closes every drawer of drawerLayout.
     */
    fun toggleDrawer() {
        if (binding.drawerLayout.isDrawerOpen(binding.drawerMenu)) {
            binding.drawerLayout.closeDrawers()
        } else {
            binding.drawerLayout.openDrawer(binding.drawerMenu)
        }
    }

    private fun isShowMenu() = showMenuFlag

    /**
     * setContentView runs before the fragment commits so their containers are attached. The
     * observers start last, after the layout exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupStatusBar()
        setupMenuFragment()
        applyStatusBarPadding(binding)
        // replace discards whatever fragment the container already holds, including one restored
        // after recreation. The simple class name is used as the tag.
        supportFragmentManager.commit {
            replace(
                binding.fragmentContainer.id,
                DoorFragment::class.java.getConstructor().newInstance().apply {
                    arguments = bundleOf(
                        Pair("home_category", homeCategory ?: HomeFirstLevelMenuCategory.GameMenu.DZ),
                        Pair("firm_code", firmCode),
                        Pair("is_show_menu", isShowMenu())
                    )
                },
                DoorFragment::class.simpleName
            )
        }
        observeLoginResult()
        observeLoading()
    }

    /**
     * Light theme gets a colour resource and dark status icons, while dark theme gets a drawable
     * and light icons.
     */
    override fun setupStatusBar() {
        binding.viewStatusBar.setBackgroundResource(
            if (ActivityProvider.isLightTheme()) R.color.status_bar_light else R.drawable.status_bar_dark
        )
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
            ActivityProvider.isLightTheme()
        // 使布局内容延伸到状态栏
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // 设置状态栏为透明，以便背景可以通过
        window.statusBarColor = Color.TRANSPARENT
    }


    private fun applyStatusBarPadding(binding: ActivityThirdGameSecondMenuThemeCBinding) {
        // The status bar placeholder is padded by the status bar height
        binding.viewStatusBar.verticalPadding(paddingTop = getStatusBarHeight(this))
    }

    /**
     * Returns early when the menu flag is false, leaving gestures and the drawer untouched. Any
     * exception in the menu setup is only printed, so the screen still opens without the menu.
     */
    private fun setupMenuFragment() {
        if (!isShowMenu()) return
        // The money flow is collected in lifecycleScope, so it is cancelled along with it.
        UserDataManager.getUserMoney().launchIn(lifecycleScope)
        binding.root.setGestureEnable(true)
        try {
            val id = binding.menuContainer.id
            // The tag comes from the configured menu fragment class, even though the instance
            // added is a SkinFragment.
            val tag = ActivityProvider.getMenuFragmentClass().simpleName
            SkinFragment.newInstance().apply {
                setOnCloseListener {
                    onBackClick(
                        binding = binding,
                        view = it
                    )
                }
                supportFragmentManager.defaultCommit(this, tag, false, null) {
                    replace(id, this@apply, tag)
                }
            }
            // Makes the drawer panel as wide as the screen.
            binding.drawerMenu.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onBackClick(
        binding: ActivityThirdGameSecondMenuThemeCBinding,
        view: View
    ) {
        binding.drawerLayout.closeDrawers()
    }

    /**
     * Any result other than Loading hides the dialog, including Success and Error.
     */
    private fun observeLoading() {
        gameViewModel.loadingResult().collectWithLifecycle(this) {
            when (it) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)
                else -> loadingDialog.setShowing(false)
            }
        }
    }


    /**
     * Three failure paths exist. A Success with null data shows an ErrorOutput built with no
     * arguments. A Success whose success flag isn't true throws with data.msg, and the catch
     * replaces that with the game_enter_failed text, so data.msg is never shown. A launch error
     * takes the same catch.
     */
    private fun observeLoginResult() {
        gameViewModel.thirdGameLoginResult().collectWithLifecycle(this) {
            when (it) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)
                is RepoApiResult.Success -> {
                    try {
                        loadingDialog.setShowing(false)
                        val data = it.data ?: let {
                            showErrorDialog(this, ErrorOutput())
                            return@collectWithLifecycle
                        }
                        if (data.success != true) throw Exception(data.msg)
                        // On success msg carries the launch URL rather than a message.
                        GameLauncher.launch(
                            this,
                            firmType = data.firmType,
                            firmCode = data.firmCode,
                            gameCode = data.gameCode,
                            url = data.msg
                        )
                    } catch (e: Exception) {
                        showErrorDialog(this, ErrorOutput(ResourceHelper.getString(R.string.game_enter_failed)))
                    }
                }

                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    showErrorDialog(this, it.error)
                }

                else -> loadingDialog.setShowing(false)
            }
        }
    }

    /**
     * Neither touching outside nor the back key can close the dialog; only the confirm click
     * dismisses it.
     */
    private fun showErrorDialog(
        activity: ThirdGameSecondMenuActivity,
        error: ErrorOutput
    ) {
        ConfirmDialog(activity).run {
            setTitleText(title = activity.getString(R.string.dialog_title))
            setMessage(error.msg)
            setConfirmText(null)
            setOnConfirmClickListener {
                dismissDialog(this, it)
            }
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            show()
        }
    }

    private fun dismissDialog(dialog: ConfirmDialog, it: View) {
        dialog.dismiss()
    }

    /** Set when the screen closes itself because the game chosen is the one already open. */
    private var finishFlag = false

    private fun setFinishFlag(flag: Boolean) {
        finishFlag = flag
    }

    /**
     * Example: with game_code "A" in the intent, choosing "A" finishes the screen, while "B" calls
     * enterThirdGame, whose outcome arrives through observeLoginResult. A null gameData has a null
     * code, so it also finishes when the intent had no game_code.
     */
    fun onGameSelected(gameData: ThirdGameOutput.ThirdDict?) {
        // Selecting the game already shown just closes this screen
        if (gameData?.gameCode == gameCode) {
            setFinishFlag(true)
            finish()
        } else {
            gameViewModel.enterThirdGame(
                context = this,
                firmType = gameData?.firmType,
                firmCode = gameData?.firmCode,
                gameCode = gameData?.gameCode
            )
        }
    }
}
