/*
 * Shows a full-screen dialog listing the bet results of one game turn, with a live-stream link, a
 * close button and a persisted on/off toggle. A caller stores the game id, turn text, result
 * strings and result type through withData before the view is created, because onViewCreated reads
 * them once. onViewCreated then applies the skin, feeds the adapter, wires the click handlers and
 * finally sizes and paints every view in code from dp values and skin-specific named colors. Each
 * result string is split into entries with a two-character tail, and the tails are grouped by
 * their first digit into ten strings that go to the adapter along with the raw list.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.content.res.AppCompatResources
import com.fuzh.vnsx3.vnsxv3.databinding.VietnamBetResultFragmentBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import base.BaseDialogFragment
import ss.animateClick as animatePress
import extensions.setTextColorByName as applySkinAccent
import ext.getColorByName as findColor
import ext.setMargins
import ext.setSize
import delegate.LazyProperty
import delegate.getValue
import wm.BetResultResources
import math.NumberRounding
import display.DensityUtils

open class VietnamBetResultDialog : BaseDialogFragment() {
    /**
     * Private preferences file that holds only the toggle flag, so its state carries over to later
     * dialogs.
     */
    private val prefs by lazy {
        requireContext().getSharedPreferences("GameVietnamBetResultFg", Context.MODE_PRIVATE)
    }
    /**
     * Keeps -1 until withData runs; withData may replace it with null, which is passed on to the
     * adapter unchanged.
     */
    private var gameId: Long? = -1L
    private var currentTurn = ""
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes before the view is
     * created still reach the adapter.
     */
    private var betResults: MutableList<String> = arrayListOf()
    private var resultType: ResultType = ResultType.GAME_RESULT
    private val binding: VietnamBetResultFragmentBinding by LazyProperty {
        VietnamBetResultFragmentBinding.inflate(layoutInflater, null, false)
    }

    enum class ResultType { GAME_RESULT, RECORD_RESULT }

    /**
     * One adapter per dialog; setupRecyclerView refills it instead of creating a new one.
     */
    private var adapter = VietnamBetResultAdapter()

    // Scales a dp value to whole pixels; positive values below one pixel become one pixel.
    private fun Float.toPx(): Int {
        // Only positive sub-pixel results are raised to one; negative values pass through, so
        // margins such as -5dp still work. With a density of 2.0, the 0.4dp stroke gives 0.8px and
        // becomes 1 before rounding.
        val px = DensityUtils.density() * this
        return NumberRounding.roundToInt(if (px > 0f && px < 1f) 1f else px)
    }

    /**
     * Double twin of the Float version, used for the fractional stroke width of the dashed line.
     */
    private fun Double.toPx(): Int {
        val px = DensityUtils.density() * this
        return NumberRounding.roundToInt(if (px > 0.0 && px < 1.0) 1.0 else px)
    }

    // Scales a dp value to pixels without rounding.
    private fun Float.toPxFloat(): Float = DensityUtils.density() * this

    private fun bindViews(binding: VietnamBetResultFragmentBinding) {
        // Lowercased skin suffix used to build color resource names; an unresolved name falls back
        // to 0, which is a transparent color.
        val skin = SystemSettingsManager.getSkinStyle().lowercase()

        val header = binding.header
        header.setMargins(left = 15f.toPx(), right = 15f.toPx())
        header.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            setCornerRadius(16f.toPxFloat())
            setGradientType(GradientDrawable.LINEAR_GRADIENT)
            setOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
            setColors(
                intArrayOf(
                    findColor(header.context, "vietnam_bet_result_root_bg_start_$skin") ?: 0,
                    findColor(header.context, "vietnam_bet_result_root_bg_center_$skin") ?: 0,
                    findColor(header.context, "vietnam_bet_result_root_bg_end_$skin") ?: 0
                )
            )
        }

        binding.ivLive.setSize(160f.toPx(), 24f.toPx())
        binding.ivLive.setMargins(top = 3f.toPx())

        val titleBg = binding.viewTitleBg
        titleBg.setSize(height = 49f.toPx())
        titleBg.setMargins(left = 3f.toPx(), top = 3f.toPx(), right = 3f.toPx())
        titleBg.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            setCornerRadius(16f.toPxFloat())
            setGradientType(GradientDrawable.LINEAR_GRADIENT)
            setOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
            setColors(
                intArrayOf(
                    findColor(titleBg.context, "vietnam_bet_result_title_bg_start_$skin") ?: 0,
                    findColor(titleBg.context, "vietnam_bet_result_title_bg_end_$skin") ?: 0
                )
            )
        }

        binding.tvTitle.setSize(height = 25f.toPx())
        binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f.toPxFloat())

        val turnNumBg = binding.viewTurnNumBg
        turnNumBg.setSize(height = 14f.toPx())
        turnNumBg.setMargins(left = 4f.toPx(), right = 4f.toPx())
        turnNumBg.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            setCornerRadius(16f.toPxFloat())
            setColor(findColor(turnNumBg.context, "vietnam_bet_result_turn_num_bg_$skin") ?: 0)
        }

        // White panel with rounded bottom corners
        val turnPanel = binding.viewTurnPanel
        turnPanel.setSize(height = 19f.toPx())
        turnPanel.setMargins(left = 3f.toPx(), top = 5f.toPx(), right = 3f.toPx())
        turnPanel.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so only the bottom corners are rounded here.
            setCornerRadii(
                floatArrayOf(
                    0f.toPxFloat(), 0f.toPxFloat(), 0f.toPxFloat(), 0f.toPxFloat(),
                    12f.toPxFloat(), 12f.toPxFloat(), 12f.toPxFloat(), 12f.toPxFloat()
                )
            )
            setColor(findColor(turnPanel.context, "white") ?: 0)
        }

        binding.tvTurnNum.setMargins(left = 10f.toPx(), right = 10f.toPx())
        binding.tvTurnNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.toPxFloat())
        // Repeats the accent that applySkin set, this time from the stored skin setting rather
        // than a passed-in value.
        binding.tvTurnNum.applySkinAccent("skinAccent${SystemSettingsManager.getSkinStyle()}")

        // Dashed separator line
        val dashLine = binding.viewDashLine
        dashLine.setSize(height = 1f.toPx())
        dashLine.setMargins(left = 10f.toPx(), right = 10f.toPx())
        dashLine.background = GradientDrawable().apply {
            setShape(GradientDrawable.LINE)
            // Arguments are stroke width, color, dash length and gap: 8dp dashes separated by 16dp
            // gaps.
            setStroke(
                0.4.toPx(),
                ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(Color.parseColor("#999999"))),
                8f.toPxFloat(),
                16f.toPxFloat()
            )
        }

        binding.ivLeft.setSize(height = 20f.toPx())
        // A negative top margin pulls the image up over the view above it.
        binding.ivLeft.setMargins(top = (-5f).toPx(), bottom = 8f.toPx())

        // White background with rounded top corners
        binding.viewContentBg.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            // Mirror of the turn panel's radii: the top corners are rounded and the bottom corners
            // are square.
            setCornerRadii(
                floatArrayOf(
                    12f.toPxFloat(), 12f.toPxFloat(), 12f.toPxFloat(), 12f.toPxFloat(),
                    0f.toPxFloat(), 0f.toPxFloat(), 0f.toPxFloat(), 0f.toPxFloat()
                )
            )
            setColor(Color.WHITE)
        }

        binding.cardView.radius = 8f.toPxFloat()
        binding.cardView.setMargins(left = 4f.toPx(), top = 6f.toPx(), right = 4f.toPx())

        val btnClose = binding.btnClose
        btnClose.setSize(150f.toPx(), 34f.toPx())
        btnClose.setMargins(bottom = 8f.toPx())
        btnClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f.toPxFloat())
        btnClose.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            setCornerRadius(8f.toPxFloat())
            setGradientType(GradientDrawable.LINEAR_GRADIENT)
            setOrientation(GradientDrawable.Orientation.RIGHT_LEFT)
            setColors(
                intArrayOf(
                    findColor(btnClose.context, "vietnam_bet_result_button_start_${SystemSettingsManager.getSkinStyle().lowercase()}") ?: 0,
                    findColor(btnClose.context, "vietnam_bet_result_button_end_${SystemSettingsManager.getSkinStyle().lowercase()}") ?: 0
                )
            )
        }

        // Memory toggle restores its last saved state
        binding.ivMemory.setMargins(top = 5f.toPx())
        val memoryPadding = 5f.toPx()
        binding.ivMemory.setPadding(memoryPadding, memoryPadding, memoryPadding, memoryPadding)
        // Restores the saved flag; the check icon below follows it through its selected state.
        binding.ivMemory.isSelected = prefs.getBoolean("key_memory", false)

        val memoryCheck = binding.ivMemoryCheck
        memoryCheck.setSize(16f.toPx(), 16f.toPx())
        memoryCheck.setMargins(right = 4f.toPx())
        memoryCheck.setImageDrawable(StateListDrawable().apply {
            // The first matching state wins; the unselected drawable matches only when
            // state_selected is absent, so the order of the two entries does not hide either one.
            addState(
                intArrayOf(-android.R.attr.state_selected),
                AppCompatResources.getDrawable(memoryCheck.context, BetResultResources.memoryUnselected)
            )
            addState(
                intArrayOf(android.R.attr.state_selected),
                AppCompatResources.getDrawable(memoryCheck.context, BetResultResources.memorySelected)
            )
        })

        binding.tvMemory.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11f.toPxFloat())
    }

    private fun openLiveUrl(view: View) {
        view.animatePress()
        // Opens the configured live URL in an external app. If no app can handle it, the exception
        // is logged and the dialog stays open.
        try {
            Intent(Intent.ACTION_VIEW).also { intent ->
                intent.data = Uri.parse(AppConfigManager.getAppConfig().lotteryLiveUrl)
                startActivity(intent)
            }
        } catch (e: Exception) {
            Log.e("GameVietnamBetResultFg", "当前手机未安装浏览器")
        }
    }

    private fun closeFromButton(view: View) {
        view.animatePress()
        dismiss()
    }

    /**
     * Flips the selection and saves the new value. apply() writes in the background, so the
     * on-screen state changes at once.
     */
    private fun toggleMemory(view: View) {
        view.animatePress()
        view.isSelected = !view.isSelected
        prefs.edit().putBoolean("key_memory", view.isSelected).apply()
    }

    /**
     * Tapping anywhere on the root closes the dialog, the same as the close button.
     */
    private fun closeFromRoot(view: View) {
        view.animatePress()
        dismiss()
    }

    private fun initView() {
        // The turn text must be set through withData before the view is created, or this shows the
        // empty default.
        binding.tvTurnNum.text = currentTurn
        binding.ivLive.setOnClickListener { openLiveUrl(it) }
        binding.btnClose.setOnClickListener { closeFromButton(it) }
        binding.ivMemory.setOnClickListener { toggleMemory(it) }
        binding.root.setOnClickListener { closeFromRoot(it) }
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Only the turn number is restyled here; backgrounds keep the colors bindViews chose.
        binding.tvTurnNum.applySkinAccent("skinAccent${skinStyle}")
    }

    data class SplitResult(
        var leftText: String,
        var rightText: String
    )

    // Splits each comma-separated entry into its leading part and its last two characters.
    private fun parseBetResults(): List<SplitResult> {
        val results = mutableListOf<SplitResult>()
        for (index in betResults.indices) {
            val betResult = betResults[index]
            val numbers = betResult.split(",")
            for (number in numbers.indices) {
                val num = numbers[number]
                val left = num.substring(0, num.length - 2)
                val right = num.substring(num.length - 2, num.length)
                results.add(SplitResult(left, right))
            }
        }
        return results
    }

    // Groups the last digits by their leading digit 0..9.
    private fun buildTurnNumbers(): List<String> {
        val parseBetResults = parseBetResults()
        val result = mutableListOf<String>()
        for (turnIndex in 0 until 10) {
            var turnNum = ""
            for (betIndex in parseBetResults.indices) {
                // Assumes every tail is exactly two characters, as parseBetResults guarantees;
                // tails starting with a non-digit match no index and are dropped.
                val digit = parseBetResults[betIndex].rightText.substring(0, 1)
                val last2 = parseBetResults[betIndex].rightText.substring(1)
                if (digit == turnIndex.toString()) {
                    turnNum = if (turnNum.isEmpty())
                        turnNum + last2
                    else
                        "$turnNum,${last2}"
                }
            }
            result.add(turnNum)
        }
        return result
    }

    /**
     * Open so subclasses can change how the list is set up.
     */
    protected open fun setupRecyclerView() {
        parseBetResults()
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val resultAdapter = this@VietnamBetResultDialog.adapter
            resultAdapter.setData(
                betResults,
                resultType,
                buildTurnNumbers(),
                gameId
            )
            adapter = resultAdapter
            // The check keeps repeated calls from stacking spacing decorations.
            if (itemDecorationCount == 0) {
                addItemDecoration(VietnamBetSpacingDecoration())
            }
        }
    }

    /**
     * Returns the same instance so it can be chained right after construction and before the
     * dialog is shown.
     */
    fun withData(
        gameId: Long?,
        currentTurn: String,
        betResultList: MutableList<String>,
        type: ResultType
    ): VietnamBetResultDialog {
        return this.apply {
            this@VietnamBetResultDialog.gameId = gameId
            this@VietnamBetResultDialog.currentTurn = currentTurn
            this@VietnamBetResultDialog.betResults = betResultList
            this@VietnamBetResultDialog.resultType = type
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding's root is returned as the content view; it was inflated without a parent.
        setupWindow()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, when the dialog window exists, to stretch it over the whole
        // screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setDimAmount(0.6f) // 添加蒙层背景
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The setup order matters: the list is fed before initView sets the turn text, and
        // bindViews runs last, so its sizes and drawables override anything the layout or the skin
        // pass set earlier.
        applySkin(SystemSettingsManager.getSkinStyle())
        setupRecyclerView()
        initView()
        bindViews(binding)
    }

    companion object
}
