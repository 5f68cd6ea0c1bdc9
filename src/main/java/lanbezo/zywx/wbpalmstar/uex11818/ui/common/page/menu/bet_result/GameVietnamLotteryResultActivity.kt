/*
 * Shows lottery results for one game and lets the user switch games, pick dates and pick a result
 * type. onCreate runs in a set order: it finds the result fragment, sets up the toolbar and the
 * skin menu, builds a date picker, loads the first records, then sets up the type buttons. The
 * date picker fills startDate and endDate, and the game drop list, the picker callbacks and the
 * radio group pass each change on to resultFragment. On back, if the game code changed, the new
 * code is saved before closing.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.menu.bet_result

import hx.ActivityBindingFactory
import hx.BindingMode

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioButton

import androidx.activity.ComponentActivity

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityVietnamLotteryRecordBinding

import tip.SkinFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.util.Locale

import org.greenrobot.eventbus.ThreadMode

import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import lanbezo.zywx.wbpalmstar.uex11818.data.repository.FunnyGameRepository
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.menu.game_drop_list.GameVietnamRecordDropListFragment
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import lanbezo.zywx.wbpalmstar.uex11818.utils.TransFragUtil

import app.base.BaseActivity

import ss.ButtonAnimator
import ss.DeviceInfo
import app.common.NavigationHelper as NavigationUtil
import ss.RadioGroupUtil

import un.DateRangePicker
import un.SingleDatePicker

import wm.R

import yj.ColorResolver
import yj.FragmentUtils

import ys.GameTypeUtil

import delegate.LazyBinding
import delegate.getValue

class GameVietnamLotteryResultActivity : BaseActivity() {
    private var singleDatePicker: SingleDatePicker?=null
    private var dateRangePicker: DateRangePicker?=null
    /**
     * Taken from the layout in onCreate and null until then, so every use goes through ?.
     */
    private var resultFragment: GameVietnamLotteryResultFragment?=null
    // ========== 日期格式常量 ========================================================
    private val apiDateFormat = "yyyy-MM-dd"

    private val displayDateFormat = "dd-MM-yyyy"

    /**
     * Length of the default range used by the range picker. It is a Long so the millisecond
     * product in setDefaultDateRange cannot overflow Int.
     */
    private val rangeDays = 30L

    /**
     * Read once, when the activity is built. onBackPressed compares it with currentGameCode to see
     * whether the user switched games.
     */
    private val initialGameCode: String = GameConfigManager.getLastGameCode()

    /**
     * Null when no config entry matches the code. Every use goes through ?., so the loads get a
     * null gameId and name.
     */
    private val initialGame: NavGameInfoOutput.Game? = GameConfigManager.getGameDataByCode(initialGameCode)
    /**
     * Tag under which the game drop list fragment may be attached. The menu button removes that
     * fragment before it toggles the drawer.
     */
    private val gameListFragmentTag = "mTagGameListFragment"
    /**
     * Left empty until setupDatePicker calls one of the default-date setters, which is why
     * onCreate builds the picker before initRecordList.
     */
    private var startDate = ""
    private var endDate = ""

    /**
     * The drop list listener updates this, so it holds the last game code the user picked.
     */
    private var currentGameCode: String? = initialGameCode

    /**
     * Skin names are lowercased with Locale.ROOT so that the resource names do not change with the
     * device language. The records are also reloaded here, and only pickers that currently exist
     * are refreshed.
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        ColorResolver.setSkinBackground(binding.toolBar, "skin_bar_${skinStyle.lowercase(Locale.ROOT)}")
        singleDatePicker?.refreshSkin()
        dateRangePicker?.refreshSkin()
        resultFragment?.loadRecords()
        ColorResolver.setSkinBackground(binding.betResultRadioButton1, "skin_select_button_round_15dp_effect_${skinStyle.lowercase(Locale.ROOT)}")
        ColorResolver.setSkinBackground(binding.betResultRadioButton2, "skin_select_button_round_15dp_effect_${skinStyle.lowercase(Locale.ROOT)}")
        ColorResolver.setSkinBackground(binding.betResultRadioButton3, "skin_select_button_round_15dp_effect_${skinStyle.lowercase(Locale.ROOT)}")
    }


    /**
     * Drops both picker references along with their views, so at most one picker is ever attached
     * and applySkin skips the removed one.
     */
    private fun clearDatePicker() {
        binding.recordContainer.removeAllViews()
        singleDatePicker = null
        dateRangePicker = null
    }

    /**
     * The label text of the checked button is the type key sent to the fragment, so the labels
     * from selectDefaultBetType decide what is sent.
     */
    private fun initRadioGroup() {
        binding.radioGroup.setOnCheckedChangeListener { group, _ ->
            val text = group.findViewById<RadioButton>(group.checkedRadioButtonId).text.toString()
            resultFragment?.setSelectedType(text)
            resultFragment?.switchType(text, false)
        }
        // Sets the buttons up for the game the activity opened with. A null id falls through to
        // the else branch, which hides the group.
        updateBetTypes(initialGame?.gameId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // A hard cast: the layout must hold a GameVietnamLotteryResultFragment with this id, or
        // onCreate throws.
        resultFragment = supportFragmentManager.findFragmentById(R.id.mVietnamLotteryRecordFragment) as GameVietnamLotteryResultFragment

        initToolBar()
        initMenu()
        // Looks up the last game code again. With no config entry the id is 0L, and the
        // date-picker branch is then chosen from isHighLevelGame(0).
        setupDatePicker(binding, GameConfigManager.getGameDataByCode(GameConfigManager.getLastGameCode())?.gameId ?: 0L)
        initRecordList()
        initRadioGroup()

    }

    /**
     * Built on first access, which is the setContentView call in onCreate.
     */
    private val binding: ActivityVietnamLotteryRecordBinding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityVietnamLotteryRecordBinding::class.java, BindingMode.INFLATE)
    }

    private fun initToolBar() = with(binding) {
        backButton.setOnClickListener {
            // onBackPressed may already finish the activity and save a changed game code. The
            // finish after it makes sure the activity closes in either case.
            onBackPressed()
            finish()
        }
        menuButton.setOnClickListener {
            ButtonAnimator.animateClick(it)
            hideKeyboard(this@GameVietnamLotteryResultActivity)
            try {
                // Any open game drop list fragment is removed first, so it does not stay on screen
                // while the drawer opens or closes.
                val mFragment = supportFragmentManager?.findFragmentByTag(gameListFragmentTag)
                if (mFragment != null) {
                    TransFragUtil.removeFragment(gameListFragmentTag, supportFragmentManager)
                }
                if (slidingMenu.isDrawerOpen(menuView)) slidingMenu.closeDrawers()
                else {
                    // The refresh event is posted before the drawer opens, so subscribers can
                    // update the menu content first.
                    EventBus.getDefault().post(GameMenuRefreshEvent())
                    slidingMenu.openDrawer(menuView)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Reuses a SkinFragment that is already attached under its class-name tag and shows it. Only
     * when none is attached does it add a new one to the sliding menu container.
     */
    private fun initMenu() {
        try {
            val layoutID = R.id.sliding_menu
            val tag = SkinFragment::class.java.simpleName
            val fragmentManager  = supportFragmentManager
            var fragment = fragmentManager.findFragmentByTag(tag) as? SkinFragment
            fragment?.let {
                FragmentUtils.defaultCommit(fragmentManager, it, tag, false, null) {
                    show(it)
                }
            } ?: SkinFragment.newInstance().also {
                fragment = it
                FragmentUtils.defaultCommit(fragmentManager, it, tag, false, null) {
                    add(layoutID, it, tag)
                }
            }
            // fragment is non-null here because one of the two branches above assigned it.
            fragment!!.setOnCloseListener {
                binding.slidingMenu.closeDrawers()
            }
            binding.menuView.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ========== 游戏Record列 ==========================================================
    private fun initRecordList() = with(binding) {
        try {
            // Uses the dates that setupDatePicker already set in onCreate.
            resultFragment?.loadRecords(
                initialGame?.gameId,
                initialGame?.cateCode,
                startDate,
                endDate
            )
            recordListView.setGameName(initialGame?.name)
            recordListView.setInteractionListener(object : VietnamRecordListView.Listener {
                override fun onToggle() {
                    toggleRecordVisibility()
                }
            })

            val mRecordListFragment =
                supportFragmentManager.findFragmentById(R.id.mGameRecordListFragment) as GameVietnamRecordDropListFragment
            mRecordListFragment.setListener(object : GameVietnamRecordDropListFragment.Listener {
                // The picker is rebuilt first because that resets startDate and endDate to the new
                // game's defaults. The reload then uses those dates, and the bet types are reset
                // last.
                override fun onGameSelected(gameId: Int, gameCateCode: String?) {
                    setupDatePicker(binding, gameId.toLong())
                    resultFragment?.loadRecords(
                        gameId.toLong(),
                        gameCateCode,
                        startDate,
                        endDate
                    )
                    updateBetTypes(gameId.toLong())

                }
                override fun onToggle() {
                    toggleRecordVisibility()
                }
                override fun onGameCodeChanged(gameCode: String?) {
                    currentGameCode = gameCode
                }
                override fun onGameNameChanged(gameName: String) {
                    binding.recordListView.setGameName(gameName)
                }
            })
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    private fun toggleRecordVisibility() = with(binding) {
        val view = recordLayout
        // isShown is also false when a parent view is hidden, and in that case the layout is made
        // visible.
        if (view.isShown) {
            view.visibility= View.GONE
            recordListView.collapse()
        } else {
            view.visibility = View.VISIBLE
            recordListView.expand()
        }
    }

    // ========== 辅助函数 ===============================================================
    private fun setupDatePicker(binding: ActivityVietnamLotteryRecordBinding, gameId: Long) {
        // High-level games get a picker for one day with limits -7 and 0, and today is used as
        // both ends. Other games get a range picker with limits -90 and 0 and a default of 30
        // days.
        if (GameConfigManager.isHighLevelGame(   gameId.toInt())) {
            clearDatePicker()
            singleDatePicker = SingleDatePicker(this).apply {
                setMListener(object :SingleDatePicker.Listener{
                    override fun onDateSelected(date: String) {
                        // One picked day is sent as both the start and the end of the range.
                        resultFragment?.setDateRange(date,date)
                    }
                })
                setDateLimit(-7, 0)
                binding.recordContainer.addView(this)
            }
            setDefaultDates()
        }else {
            clearDatePicker()
            dateRangePicker = DateRangePicker(this).apply {
                setMListener(object : DateRangePicker.Listener {
                    override fun onDateRangeSelected(startDate: String, endDate: String) {
                        resultFragment?.setDateRange(startDate, endDate)
                    }

                })
                setDateLimit(-90, 0)
                binding.recordContainer.addView(this)
            }
            setDefaultDateRange()
        }
    }

    private fun setDefaultDateRange() {
        // 24*60*60*1000 is 86,400,000 ms. Multiplied by 30L this gives 2,592,000,000, so the start
        // is 30 days before now, formatted as yyyy-MM-dd.
        startDate = TimeUtil.formatTime(System.currentTimeMillis() - 24 * 60 * 60 * 1000 * rangeDays, apiDateFormat)
        endDate = TimeUtil.formatTime(System.currentTimeMillis(), apiDateFormat)
    }

    private fun setDefaultDates() {
        startDate = TimeUtil.formatTime(System.currentTimeMillis(), apiDateFormat)
        endDate = TimeUtil.formatTime(System.currentTimeMillis(), apiDateFormat)
    }

    /**
     * Runs on the main thread and closes this screen when the user logs out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("VietnamResultActivity", "LogoutEvent")
        finish()
    }

    override fun onBackPressed() {
        // Example: the activity opens on code "A" and the user picks "B". The cached record is
        // cleared and "B" is saved. The app goes to the lottery game page unless the starting
        // game's gameProcessType is "1", then the activity closes without the default back
        // handling.
        if (!currentGameCode.isNullOrEmpty() && initialGameCode != currentGameCode) {
            FunnyGameRepository.clearRecord()
            GameConfigManager.setLastGameCode(currentGameCode)
            if (initialGame?.gameProcessType != "1") NavigationUtil.navigate(this, NavPage.Main.LotteryGame())
            finish()
            return
        }
        super.onBackPressed()
    }

    private fun updateBetTypes(gameId: Long?) {
        // Every call first resets to a visible group, normal mode and the first label, so settings
        // from the previous game do not carry over.
        RadioGroupUtil.show(binding.radioGroup)
        resultFragment?.setSpecialMode(false)
        resultFragment?.switchType("号码",false)
        // The first matching check wins. Vietnam games hide the group and switch the fragment to
        // special mode, and unknown ids hide the group.
        when {
            GameTypeUtil.isDiceGame(gameId) -> {
                selectDefaultBetType()
            }
            GameTypeUtil.isRacingGame(gameId) -> {
                selectDefaultBetType()
            }
          GameTypeUtil.isLuckyGame(gameId) -> {
                selectDefaultBetType()
            }
            GameTypeUtil.isVietnamGame(gameId)->{
                RadioGroupUtil.hide(binding.radioGroup)
                resultFragment?.setSpecialMode(true)
            }

            GameTypeUtil.isKenoGame(gameId) -> {
                selectDefaultBetType()
            }
            GameTypeUtil.isElevenFiveGame(gameId) -> {
                selectDefaultBetType()
            }
            else -> RadioGroupUtil.hide(binding.radioGroup)
        }
    }

    /**
     * If button 1 is already checked, setting isChecked again does not change the selection, so
     * the radio group listener does not fire. updateBetTypes has already switched the fragment to
     * that label.
     */
    fun selectDefaultBetType() {
        with(binding.betResultRadioButton1) {
            text = "号码"
            isChecked = true
        }
        binding.betResultRadioButton2.text = "大小"
        binding.betResultRadioButton3.text = "单双"
    }

    companion object

}
