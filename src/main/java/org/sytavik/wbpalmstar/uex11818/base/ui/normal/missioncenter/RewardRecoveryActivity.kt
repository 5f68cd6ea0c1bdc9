/*
 * Shows a screen of quest rewards that can be recovered, with award and bonus totals, a list of
 * reward cards and a retrieve button, styled by whether ThemeManager reports the "ph" theme and
 * day or night. onCreate sets the content view, attaches a title sheet fragment, styles the views
 * and then starts collectors on TaskViewModel flows. Quest lists feed the adapter and the
 * retrieve-disabled flag, which in turn sets the button colours. Claims go to the view model, and
 * their results return as UiState values that toggle the loading dialog and open result dialogs. A
 * dismissed result dialog can end the activity.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter

import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import app.account.TaskViewModel
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import ext.collectWithLifecycle as collectWithMinLifecycle
import yj.defaultCommit
import fx.IoDispatcher as coroutineErrorHandler
import ext.getColorByName as getColorCompatOrNull
import ext.loadDrawable
import ext.loadImage
import ext.setSkinBackground as setBackgroundResourceCompat
import ext.setMargins
import ext.setSize
import extensions.setTextColorByName as setTextColorCompat
import ext.throttle as throttleFirst
import delegate.viewBinding
import delegate.getValue
import delegate.viewModel
import hv.MissionRewardAdapter
import hx.CreateMethod
import dialog.MessageDialogFragment
import rule.QuestIntroductionDialog as IntroductionDialog
import ui.missioncenter.MissionRuleDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import or.dp as dpToPx
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestRewardData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.RewardType
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.dialog.MissionCenterResultDialog
import app.appearance.ThemeManager
import app.common.formatAmount as formatPrice
import app.base.BaseActivity
import ro.R
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityRewardRecoveryBinding

class RewardRecoveryActivity : BaseActivity() {

  /**
   * onCreate passes this binding's root to setContentView, and every later styling, listener and
   * observer step reaches its views through this property.
   */
  val binding by viewBinding<ActivityRewardRecoveryBinding>(CreateMethod.INFLATE)
  private val taskViewModel by viewModel<TaskViewModel>(AppViewModelFactory.getInstance())
  /**
   * Created with no replay and no extra buffer, so emit suspends until current subscribers take
   * the value, and a value emitted while nothing collects is dropped.
   */
  private val eventFlow = MutableSharedFlow<Any>()
  /**
   * This throttled flow is shared by the adapter and by the collector in onCreate, so resume and
   * retry events from eventFlow reach both through it.
   */
  private val throttledEvents = eventFlow.throttleFirst(lifecycle, 1000L)

  /**
   * Lazy, so one instance is created on first use and the decoration's itemCount check, the
   * callbacks and getSelected all see that same adapter.
   */
  val adapter by lazy {
    MissionRewardAdapter(throttledEvents)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must come before showRuleSheet, which adds a fragment into R.id.title_container, and that
    // container only exists once the layout is set.
    setContentView(binding.root)
    setupStatusBar()
    showRuleSheet()
    applyBackgrounds(binding)
    setupRecyclerView(binding)
    // Runs after setupRecyclerView so the callbacks go onto the adapter instance the RecyclerView
    // already holds.
    bindListeners()
    observeQuestList()
    observeRecoveryEvents()
    observeAmountFlow()
    observeRewardEvents()
    observeErrors()
    observeRewardNotice()
    throttledEvents.collectWithMinLifecycle(this) {
    }
    taskViewModel.loadBitmaps()
  }

  override fun onResume() {
    super.onResume()
    // emit is a suspend call, so it is launched in lifecycleScope; this fires on every resume,
    // including the first one after onCreate.
    lifecycleScope.launch {
      eventFlow.emit(Any())
    }
  }

  override fun setupStatusBar() {
    // Lets content draw beneath the status bar, which is made transparent next; dark status bar
    // icons are requested only for the "ph" theme in DAY style.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.statusBarColor = Color.TRANSPARENT
    val statusBarController = WindowInsetsControllerCompat(window, window.decorView)
    statusBarController.isAppearanceLightStatusBars =
      ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.DAY
  }

  /**
   * Both values may be null and go straight to formatPrice with 0 and false; only the bonus text
   * gets AppConfigManager.currencySign as a prefix.
   */
  fun setRewardAmounts(totalCoins: Double?, totalFinanceReward: Double?) {
    binding.apply {
      tvAwardAmount.text = totalCoins.formatPrice(0, false).toString()
      tvBonusAmount.text = AppConfigManager.currencySign + totalFinanceReward.formatPrice(0, false)
    }
  }

  /**
   * Called from each result dialog's dismissCallback; when isDialogClose is true it opens a
   * second, argument-free result dialog whose own dismissal finishes the activity.
   */
  fun showRecoveryDialog(isDialogClose: Boolean) {
    if (!isDialogClose) return
    MissionCenterResultDialog.create().apply {
      dismissCallback = {
        finish()
      }
    }.show(supportFragmentManager, null)
  }

  fun claimQuestReward(item: QuestRewardData) {
    taskViewModel.claimSingleReward(item)
  }

  fun applyBackgrounds(binding: ActivityRewardRecoveryBinding) {
    // In "ph" night the name gets the appearance suffix and then the skin colour suffix; "ph" day
    // uses a fixed name; other themes use mission_center_background for both views.
    binding.root.setBackgroundResourceCompat(
      if (ThemeManager.currentTheme() == "ph") {
        if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT)
          addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2"))
        else "ph_blue_card_second_bg_day"
      } else
        "mission_center_background"
    )

    binding.viewContentBackground.setBackgroundResourceCompat(
      if (ThemeManager.currentTheme() == "ph")
        addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))
      else "mission_center_background"
    )
  }

  fun showRuleSheet() {
    val containerId = R.id.title_container
    val tag = MessageDialogFragment::class.java.simpleName
    val fragmentManager = supportFragmentManager
    // Reuses a sheet found under the class-name tag, for example after recreation, so a second
    // copy is not added to the container.
    val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialogFragment
    val sheet = if (existing != null) {
      fragmentManager.defaultCommit(existing, tag, false, null) {
        show(existing)
      }
      existing
    } else {
      // A new sheet cannot be cancelled and is added into title_container under the same tag that
      // the lookup above uses.
      val created = MessageDialogFragment.newInstance(
        title = getString(R.string.reward_recovery_title),
        cancelable = false
      )
      fragmentManager.defaultCommit(created, tag, false, null) {
        add(containerId, created, tag)
      }
      created
    }

    // Listeners are set on whichever instance was found or created, because a reused fragment does
    // not keep lambdas from an earlier activity.
    sheet.setOnBackClick {
      finish()
    }

    sheet.setOnMenuClick { MissionRuleDialog().show(supportFragmentManager, null) }

    attachRuleIcon(sheet)
  }

  private fun attachRuleIcon(d: MessageDialogFragment) {
    // The drawable loads on the IO dispatcher with coroutineErrorHandler in the context and is set
    // on Main; the fragment's lifecycleScope ends the load when that fragment is destroyed.
    d.lifecycleScope.launch(Dispatchers.IO + coroutineErrorHandler) {
      val drawable = this@RewardRecoveryActivity.loadDrawable(
        OnlineResourceManager.staticTaskCenter(addAppearanceSuffix("ic_rule"))
      )
      withContext(Dispatchers.Main) { d.setIcon(drawable) }
    }
  }

  fun setupRecyclerView(binding: ActivityRewardRecoveryBinding) {
    binding.rvRewards.apply {

      setMargins(
        16.dpToPx<Int>(),
        20.dpToPx<Int>(),
        16.dpToPx<Int>(),
        0
      )

      adapter = this@RewardRecoveryActivity.adapter
      // With no item animator, list updates from submitList redraw without change animations.
      itemAnimator = null
      addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
          outRect: Rect,
          view: View,
          parent: RecyclerView,
          state: RecyclerView.State
        ) {
          super.getItemOffsets(outRect, view, parent, state)
          // With three items: position 0 gets no top offset, positions 1 and 2 get 10dp on top,
          // and position 2 also gets 16dp at the bottom. With one item, position 0 gets only the
          // bottom offset.
          val position = parent.getChildAdapterPosition(view)

          if (position != 0) outRect.top = 10.dpToPx<Int>()

          // Add bottom margin after the last item
          if (position == this@RewardRecoveryActivity.adapter.itemCount - 1) {
            outRect.bottom = 16.dpToPx<Int>()
          }
        }
      })
    }

    binding.ivAwardIcon.apply {
      setSize(16.dpToPx<Int>(), 16.dpToPx<Int>())
      loadImage(
        OnlineResourceManager.staticTaskCenter("ic_unit_award")
      )
    }

    binding.ivBonusIcon.apply {
      setSize(16.dpToPx<Int>(), 16.dpToPx<Int>())
      loadImage(OnlineResourceManager.staticTaskCenter("ic_unit_bonus"))
    }

    binding.tvAwardAmount.apply {
      if (ThemeManager.currentTheme() == "ph") {
        val font = ResourcesCompat.getFont(context, R.font.app_font)
        // On API 28 and later, Typeface.create with a weight of 600 gives a semi-bold face of the
        // app font; older versions fall back to the BOLD style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) typeface = Typeface.create(font, 600, false) else setTypeface(
          font,
          Typeface.BOLD
        )
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
          // Outside "ph", the view's current typeface is the family that the 600 weight is applied
          // to.
          typeface = Typeface.create(typeface, 600, false)
        else
          setTypeface(null, Typeface.BOLD)
      }
      setMargins(start = 4.dpToPx<Int>())
      setTextColorCompat(addAppearanceSuffix("mission_center_award_text_color"))
      setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dpToPx<Float>())
    }

    binding.tvBonusAmount.apply {
      if (ThemeManager.currentTheme() == "ph") {
        val font = ResourcesCompat.getFont(context, R.font.app_font)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) typeface = Typeface.create(font, 600, false) else setTypeface(
          font,
          Typeface.BOLD
        )
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
          typeface = Typeface.create(typeface, 600, false)
        else
          setTypeface(null, Typeface.BOLD)
      }
      setMargins(start = 4.dpToPx<Int>())
      // The bonus amount takes its colour from a different resource name in "ph" than in other
      // themes.
      if (ThemeManager.currentTheme() == "ph")
        setTextColorCompat(addAppearanceSuffix("mission_center_coin_text_color"))
      else
        setTextColorCompat(addAppearanceSuffix("mission_center_bonus_text_color"))
      setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dpToPx<Float>())
    }

    binding.tvUnitLabel.apply {
      setSize(width = 14.dpToPx<Int>())
      setMargins(
        start = 8.dpToPx<Int>(),
        end = 6.dpToPx<Int>()
      )
      setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dpToPx<Float>())
    }

    binding.viewBottomBackground.setSize(height = 109.dpToPx<Int>())

    if (ThemeManager.currentTheme() == "ph") {
      binding.viewDivider.visibility = View.GONE
      binding.viewBottomBackground.background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        // Only the top corners are rounded
        cornerRadii = floatArrayOf(
          12.dpToPx<Float>(),
          12.dpToPx<Float>(),
          12.dpToPx<Float>(),
          12.dpToPx<Float>(),
          0f, 0f,
          0f, 0f
        )
        if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
          // If the skin colour cannot be found, the bottom panel falls back to a transparent fill.
          setColor(
            getColorCompatOrNull(
              addSkinColorSuffix("ph_blue_tab_bg_night")
            ) ?: Color.TRANSPARENT
          )
        } else {
          setColor(Color.WHITE)
        }
      }
    } else {
      // Outside "ph", the divider stays visible and the bottom group is raised with a 4dp
      // elevation in place of the rounded panel.
      binding.groupBottom.elevation = 4.dpToPx<Float>()
    }

    binding.viewButtonBackground.apply {
      // Shown only in "ph", and set to 110dp, one more than the 109dp bottom background above.
      visibility = if (ThemeManager.currentTheme() == "ph") View.VISIBLE else View.GONE
      setSize(height = 110.dpToPx<Int>())
      background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        // Only the top corners are rounded
        cornerRadii = floatArrayOf(
          12.dpToPx<Float>(),
          12.dpToPx<Float>(),
          12.dpToPx<Float>(),
          12.dpToPx<Float>(),
          0f, 0f,
          0f, 0f
        )
        setColor(Color.parseColor("#29BCBCBC"))
      }
    }

    binding.tvRetrieve.apply {
      if (ThemeManager.currentTheme() == "ph") {
        val font = ResourcesCompat.getFont(context, R.font.app_font)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
          // "ph" uses weight 590 here, while the amount texts use 600.
          typeface = Typeface.create(font, 590, false)
        else
          setTypeface(font, Typeface.BOLD)
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
          typeface = Typeface.create(typeface, 600, false)
        else
          setTypeface(null, Typeface.BOLD)
      }
      setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dpToPx<Float>())
    }

    binding.ivRetrieveButton.apply {
      setSize(320.dpToPx<Int>(), 42.dpToPx<Int>())
      setMargins(bottom = 24.dpToPx<Int>())
      val radius = 21.dpToPx<Float>()
      // The 21dp radius is half of the 42dp height, so both ends of the button form full
      // semicircles.
      shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCorners(CornerFamily.ROUNDED, radius).build()
    }

    applyCardStyle(binding)
  }

  /**
   * Runs once at the end of setupRecyclerView and again after each quest list, so the button
   * follows the current TaskViewModel.isRetrieveDisabled value.
   */
  fun applyCardStyle(binding: ActivityRewardRecoveryBinding) = with(binding) {
    if (ThemeManager.currentTheme() == "ph") {
      // Only "ph" with retrieve disabled uses the tertiary text colour; every other case sets
      // white.
      if (TaskViewModel.isRetrieveDisabled())
        tvRetrieve.setTextColorCompat(addAppearanceSuffix("ph_tertiary_text"))
      else
        tvRetrieve.setTextColor(Color.WHITE)
    } else {
      tvRetrieve.setTextColor(Color.WHITE)
    }

    ivRetrieveButton.background = GradientDrawable().apply {
      // With LEFT_RIGHT, the first entry in colors is drawn at the left edge and the second at the
      // right.
      orientation = GradientDrawable.Orientation.LEFT_RIGHT
      shape = GradientDrawable.RECTANGLE
      cornerRadius = 21.dpToPx<Float>()
      if (ThemeManager.currentTheme() == "ph") {
        if (TaskViewModel.isRetrieveDisabled()) {
          // A single colour gives a flat fill for the disabled "ph" button; the other branches set
          // two colours and so draw a gradient.
          setColor(
            ivRetrieveButton.context.getColorCompatOrNull(addAppearanceSuffix("ph_all_service_selected_bg"))
              ?: Color.TRANSPARENT
          )
        } else {
          colors = intArrayOf(
            ivRetrieveButton.context.getColorCompatOrNull(addSkinColorSuffix("mission_center_main_card_border_right"))
              ?: Color.TRANSPARENT,
            ivRetrieveButton.context.getColorCompatOrNull(addSkinColorSuffix("mission_center_main_card_border_left"))
              ?: Color.TRANSPARENT
          )
        }
      } else {
        if (TaskViewModel.isRetrieveDisabled()) {
          // Outside "ph", the disabled gradient comes from fixed colour resources rather than from
          // skin-suffixed names.
          colors = intArrayOf(
            ivRetrieveButton.context.getColor(R.color.retrieve_button_disabled_start),
            ivRetrieveButton.context.getColor(R.color.retrieve_button_disabled_end)
          )
        } else {
          colors = intArrayOf(
            ivRetrieveButton.context.getColorCompatOrNull(addSkinColorSuffix("points_mall_btn_gradient_left"))
              ?: Color.TRANSPARENT,
            ivRetrieveButton.context.getColorCompatOrNull(addSkinColorSuffix("points_mall_btn_gradient_right"))
              ?: Color.TRANSPARENT
          )

        }
      }
    }
  }

  private fun bindListeners() {
    // Callbacks are positional: open an introduction dialog, claim one reward only while retrieve
    // is enabled, and emit a retry event.
    adapter.setCallbacks(
      MissionRewardAdapter.Callbacks(
        { introduction, title -> showIntroduction(introduction, title) },
        { if (!TaskViewModel.isRetrieveDisabled()) claimQuestReward(it) },
        { launchRetry() }
      )
    )

    binding.ivRetrieveButton.setOnClickListener {
      onSubmitClick(it)
    }
  }

  private fun showIntroduction(introduction: String, title: String) {
    IntroductionDialog.newInstance(
      introduction,
      title
    ).show(supportFragmentManager, null)
  }

  private fun launchRetry() {
    // Emits on Dispatchers.Default; because the flow has no buffer, emit waits for collectors in
    // this coroutine rather than in the click handler.
    lifecycleScope.launch(Dispatchers.Default) {
      eventFlow.emit(Any())
    }
  }

  private fun onSubmitClick(view: View) {
    if (!TaskViewModel.isRetrieveDisabled()) {
      // The selected rewards are claimed together, and the outcome comes back through
      // taskStatusFlow in observeRecoveryEvents.
      taskViewModel.claimRewards(adapter.getSelected())
    }
  }

  fun observeRecoveryEvents() {
    // Loading shows the loading dialog and every other state hides it. RetrieveSuccess also
    // updates the totals and picks a dialog by reward type. For example, BOTH passes both award
    // and bonus, while AWARD passes only award.
    taskViewModel.taskStatusFlow.collectWithMinLifecycle(this@RewardRecoveryActivity) { state ->
      when (state) {
        TaskViewModel.UiState.Loading -> loadingDialog.setShowing(true)
        is TaskViewModel.UiState.RetrieveSuccess -> {
          loadingDialog.setShowing(false)
          setRewardAmounts(state.award, state.bonus)
          val dialog = when (state.rewardType) {
            RewardType.BOTH -> MissionCenterResultDialog.create(awardAmount = state.award, bonusAmount = state.bonus).apply {
              dismissCallback = { showRecoveryDialog(state.isDialogClose) }
            }

            RewardType.AWARD -> MissionCenterResultDialog.create(awardAmount = state.award).apply {
              dismissCallback = { showRecoveryDialog(state.isDialogClose) }
            }

            RewardType.BONUS -> MissionCenterResultDialog.create(bonusAmount = state.bonus).apply {
              dismissCallback = { showRecoveryDialog(state.isDialogClose) }
            }
          }
          dialog.show(supportFragmentManager, null)
        }

        is TaskViewModel.UiState.Fail -> {
          loadingDialog.setShowing(false)
          // The default error message is swapped for the reward-specific message, and any other
          // message is shown as received.
          MissionCenterResultDialog
            .create(errorMessage = if (state.errorMessage == getString(R.string.default_error_message)) getString(R.string.reward_error_message) else state.errorMessage)
            .show(supportFragmentManager, null)
        }

        else -> loadingDialog.setShowing(false)
      }
    }
  }

  fun observeRewardEvents() {
    // Single-claim results are handled like batch results, but the totals are not updated here.
    taskViewModel.singleClaimStateFlow.collectWithMinLifecycle(this@RewardRecoveryActivity) { state ->
      when (state) {
        TaskViewModel.UiState.Loading -> loadingDialog.setShowing(true)
        is TaskViewModel.UiState.ClaimSuccess -> {
          loadingDialog.setShowing(false)
          val dialog = when (state.reward.rewardTypeEnum) {
            RewardType.AWARD -> MissionCenterResultDialog.create(awardAmount = state.reward.rewardValue).apply {
              dismissCallback = { showRecoveryDialog(state.isDialogClose) }
            }

            RewardType.BONUS -> MissionCenterResultDialog.create(bonusAmount = state.reward.rewardValue).apply {
              dismissCallback = { showRecoveryDialog(state.isDialogClose) }
            }

            else -> return@collectWithMinLifecycle
          }
          dialog.show(supportFragmentManager, null)
        }

        is TaskViewModel.UiState.Fail -> {
          loadingDialog.setShowing(false)
          MissionCenterResultDialog
            .create(errorMessage = if (state.errorMessage == getString(R.string.default_error_message)) getString(R.string.reward_error_message) else state.errorMessage)
            .show(supportFragmentManager, null)
        }

        else -> loadingDialog.setShowing(false)
      }
    }
  }

  fun observeErrors() {
    // Only Error states act: the message is shown and the totals reset to "0" and currency sign
    // plus "0", whatever they showed before.
    taskViewModel.questInfoStateFlow.collectWithMinLifecycle(this@RewardRecoveryActivity) { state ->
      when (state) {
        is RepoApiResult.Error -> {
          val msg = state.error.msg
          MissionCenterResultDialog.create(errorMessage = if (msg == getString(R.string.default_error_message)) getString(R.string.reward_error_message) else msg)
            .show(supportFragmentManager, null)

          binding.apply {
            tvAwardAmount.text = "0"
            tvBonusAmount.text = AppConfigManager.currencySign + "0"
          }
        }

        else -> Unit
      }
    }
  }

  fun observeQuestList() {
    taskViewModel.questListFlow.collectWithMinLifecycle(this@RewardRecoveryActivity) { list ->
      list.forEach {
        // Each quest is registered with the view model before the adapter receives the list.
        taskViewModel.registerReward(it)
      }

      adapter.submitList(list)
      // An empty list disables retrieve, and applyCardStyle then redraws the button, for example
      // in the "ph" disabled colours.
      taskViewModel.setRetrieveDisabled(list.isEmpty())
      applyCardStyle(binding)
    }
  }

  // --- Reward amounts ---
  fun observeAmountFlow() {
    // A null pair passes null for both totals to setRewardAmounts.
    taskViewModel.getAvailableCountFlow
      .collectWithMinLifecycle(this@RewardRecoveryActivity) { pair ->
        setRewardAmounts(pair?.first, pair?.second)
      }
  }

  private fun observeRewardNotice() {
    // A non-null value only asks the view model to refresh the reward list; this collector does
    // not change the adapter itself.
    taskViewModel.refreshEventFlow.collectWithMinLifecycle(this@RewardRecoveryActivity) { pair ->
      if (pair != null) {
        taskViewModel.refreshRewardList()
      }
    }
  }
}
