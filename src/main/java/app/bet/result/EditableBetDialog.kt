/*
 * Shows a confirmation dialog for a list of pending bets, where each bet's multiple can be edited
 * per row or, with two or more bets, for all bets at once through a trailing footer row. Callers
 * fill playCode, issueNo, totalMoney, selectedBets and the provider callbacks before the view is
 * bound, because bindViews reads them only once. Edits flow from a row or footer TextWatcher
 * through submitMultiple into the Bet objects of selectedBets. recalculateTotals then re-sums
 * their betMoney and refreshes the total text. Submitting builds a BetAddRequest for the view
 * model, and its success or error event clears loading, reports the outcome and dismisses the
 * dialog.
 */
package app.bet.result

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.icu.math.BigDecimal
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.account.AppViewModelFactory
import viewmodel.MainViewModel
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import delegate.getValue
import delegate.viewBinding
import base.BaseBindingDialogFragment
import app.common.ClickTracker
import app.common.MoneyFormatter
import app.common.ToastUtils
import app.databinding.DialogEditableBetBinding
import app.databinding.ItemEditableBetBinding
import app.databinding.ItemEditableBetFooterBinding
import display.DensityUtils
import richtext.styleText as formatDisplay
import wm.StringRes
import fx.IoDispatcher
import fx.ResourceUtils
import ext.setMargins
import ext.setSize
import app.viewmodel.VietnamBetViewModel
import androidx.recyclerview.widget.DividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet.Bet
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet.BetAddRequest
import kotlin.math.roundToInt

class EditableBetDialog : BaseBindingDialogFragment<DialogEditableBetBinding>() {
    /**
     * The SharedPreferences file "VariableOdds" holds only the "is_ignore" flag here, so the
     * odds-change toggle persists between dialogs and defaults to false. It is lazy so
     * requireContext is called only once the fragment is attached.
     */
    private val preferences by lazy {
        requireContext().getSharedPreferences("VariableOdds", Context.MODE_PRIVATE)
    }
    /**
     * Activity-scoped instance, used here to clear the loading state and to show error messages.
     */
    private val mainViewModel by activityViewModels<MainViewModel>()

    /**
     * Scoped to this dialog; submitBet and its submitResult and error events come from here.
     */
    private val betViewModel by viewModels<VietnamBetViewModel> { AppViewModelFactory.getInstance() }

    override val binding by viewBinding<DialogEditableBetBinding>()

    /**
     * Read once in bindViews to pick the header label and again in every row bind to decide
     * whether to append the group label, so set it before the dialog is shown.
     */
    var playCode: String? = null

    /**
     * Shown in the header and appended to group-play rows; it is 0 until set.
     */
    var issueNo: Long = 0

    /**
     * The value set by the caller feeds the header total. After that, recalculateTotals overwrites
     * it with the sum of betMoney, and onSubmitClick sends it as a string.
     */
    var totalMoney: Double = 0.0

    /**
     * Mutable list backing the adapter: rows index it by position, the footer writes every
     * element, and removal shrinks it in place. Callers add bets before showing the dialog.
     */
    val selectedBets = mutableListOf<Bet>()

    /**
     * Evaluated once in bindViews; a null provider or a false result hides the ignore-odds block.
     */
    private var variableOddsCheck: (() -> Boolean)? = null

    /**
     * Invoked at submit time, and its result goes into the request; it is null if unset.
     */
    var betTagProvider: (() -> String)? = null

    /**
     * Holds the sum computed on the background coroutine until it is copied into totalMoney on the
     * main thread.
     */
    private var betMoneyTotal: Double = 0.0

    /**
     * Set when an input becomes blank and reset when an input loses focus.
     */
    private var blankInput: Boolean = false

    /**
     * Runs after a successful submit, before the dialog dismisses itself.
     */
    private var onConfirmed: (() -> Unit)? = null

    /**
     * bindViews runs first so the list, buttons and toggle exist before any view model event can
     * arrive.
     */
    override fun DialogEditableBetBinding.bindView() {
        bindViews(this)

        observeViewModel()

    }

    /**
     * Every size is dp times density, rounded by toPx; for example 20dp at density 2.75 gives
     * 55px. playCode, issueNo, totalMoney and variableOddsCheck are read only here, so later
     * changes to them do not reach the header.
     */
    private fun bindViews(binding: DialogEditableBetBinding) {
        // 容器
        binding.root.apply {
            val scale = DensityUtils.density()

            setMargins(
                left = (20f * scale).toPx(),
                right = (20f * scale).toPx()
            )

            // 设置圆角效果
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 12f * scale
                setColor(Color.WHITE)
            }
        }


        binding.p.apply {
            setSize(height = (46 * DensityUtils.density()).toPx())

            DensityUtils.setFontWeight(this, 500)

            // COMPLEX_UNIT_PX sets raw pixels computed from density, so text here does not follow
            // the system font-scale setting.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f * DensityUtils.density())
        }


        binding.c.apply {
            setMargins(
                left = (12f * DensityUtils.density()).toPx(),
                right = (12f * DensityUtils.density()).toPx(),
                bottom = (16f * DensityUtils.density()).toPx()
            )
            radius = 6f * DensityUtils.density()
            strokeWidth = (1f * DensityUtils.density()).toPx()
        }


        // 选号列表
        binding.g.apply {
            // Lets the EditTexts inside rows take focus before the RecyclerView itself, so tapping
            // a multiple input focuses that input.
            descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            adapter = BetListAdapter()

            // With no item animator, rows rebound while the user types (footer edits call
            // notifyItemRangeChanged) change in place without a fade.
            itemAnimator = null

            addItemDecoration(
                DividerItemDecoration(context, RecyclerView.VERTICAL).apply {
                    // A 1dp by 1dp solid rectangle that DividerItemDecoration stretches across the
                    // row width, with zero insets.
                    setDrawable(InsetDrawable(GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE

                        setSize((1f * DensityUtils.density()).toPx(), (1f * DensityUtils.density()).toPx())

                        setColor(Color.parseColor("#EBEBEB"))
                    }, 0, 0, 0, 0))
                }
            )
        }


        binding.n.setSize((90f * DensityUtils.density()).toPx(), (32f * DensityUtils.density()).toPx())
        binding.n.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * DensityUtils.density())


        binding.m.apply {
            setSize(width = (90f * DensityUtils.density()).toPx())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * DensityUtils.density())
        }


        binding.l.apply {
            setSize(width = (90f * DensityUtils.density()).toPx())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * DensityUtils.density())
        }


        binding.h.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * DensityUtils.density())
        }


        binding.u.apply {
            setMargins(
                left = (24f * DensityUtils.density()).toPx(),
                bottom = (26f * DensityUtils.density()).toPx()
            )

            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f * DensityUtils.density())
        }


        binding.t.apply {
            setMargins(
                left = (2f * DensityUtils.density()).toPx()
            )

            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f * DensityUtils.density())

            // Eleven play codes get the group label. Any other value, including a null playCode,
            // gets the normal label.
            text = getString(
                when (playCode) {
                    "syxw_rx",
                    "ck3_sbth",
                    "pl3_z3",
                    "pl3_z6",
                    "ssc_z3",
                    "ssc_z6",
                    "pl3_zhc",
                    "lhc_zxbz",
                    "lhc_lma",
                    "syxw_zhi",
                    "syxw_zhu" -> StringRes.groupPlayLabel

                    else -> StringRes.normalPlayLabel
                }
            )
        }


        binding.s.apply {
            setMargins(
                left = (2f * DensityUtils.density()).toPx()
            )

            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f * DensityUtils.density())

            DensityUtils.setFontWeight(this, 600)

            // issueNo is shown as plain digits with no grouping, for example 123456 becomes
            // "123456".
            text = "${issueNo}"
        }


        binding.r.apply {
            setMargins(
                left = (144f * DensityUtils.density()).toPx()
            )

            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f * DensityUtils.density())
        }


        // 投注金额数
        binding.q.apply {
            setMargins(
                left = (2f * DensityUtils.density()).toPx()
            )

            DensityUtils.setFontWeight(this, 600)

            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f * DensityUtils.density())

            // Uses the same "formatted amount, space, currency" shape that recalculateTotals
            // writes later.
            text = "${MoneyFormatter.format(totalMoney)} ${AppConfigManager.currency}"
        }


        // 取消按钮
        binding.k.apply {
            setSize((88f * DensityUtils.density()).toPx(), (32f * DensityUtils.density()).toPx())

            setMargins(
                bottom = (12f * DensityUtils.density()).toPx()
            )

            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f * DensityUtils.density())

            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE

                cornerRadius = 4f * DensityUtils.density()

                setColor(Color.parseColor("#FFA929"))
            }

            // onCloseClick records the click and dismisses without submitting anything.
            setOnClickListener(this@EditableBetDialog::onCloseClick)
        }


        // 确认按钮
        binding.o.apply {
            setSize(width = (88f * DensityUtils.density()).toPx())

            setMargins(
                left = (28f * DensityUtils.density()).toPx()
            )

            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f * DensityUtils.density())

            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE

                cornerRadius = 4f * DensityUtils.density()

                setColor(Color.parseColor("#3A81E5"))
            }

            // Submit does not dismiss the dialog directly; it closes when the view model reports
            // success or error.
            setOnClickListener(this@EditableBetDialog::onSubmitClick)
        }


        binding.i.apply {
            setMargins(
                bottom = (8 * DensityUtils.density()).toPx()
            )

            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * DensityUtils.density())
        }

        binding.f.apply {
            setMargins(
                bottom = (16f * DensityUtils.density()).toPx()
            )
        }

        // 忽略赔率变化开关
        binding.e.apply {
            setSize((12f * DensityUtils.density()).toPx(), (12f * DensityUtils.density()).toPx())

            // Order matters: the selected entry is added first so a selected view matches it, and
            // any unselected view falls to the second entry. Only the selected icon name goes
            // through addSkinColorSuffix.
            setImageDrawable(StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_selected),
                    ResourceUtils.getDrawable(context, addSkinColorSuffix("ic_bet_ignore_variable_odds"))
                )

                addState(
                    intArrayOf(-android.R.attr.state_selected),
                    ResourceUtils.getDrawable(context, "ic_bet_ignore_variable_odds_idle")
                )
            })

            // Restores the last saved choice; onSubmitClick later reads isSelected as the ignore
            // flag.
            isSelected = preferences.getBoolean("is_ignore", false)

            setOnClickListener(this@EditableBetDialog::onIgnoreToggleClick)
        }


        binding.j.apply {
            setMargins(
                left = (4f * DensityUtils.density()).toPx()
            )

            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * DensityUtils.density())
        }


        binding.d.apply {
            // Checked only here, so setCreateVariableOdds must be called before the view is bound.
            visibility = if (variableOddsCheck?.invoke() == true) View.VISIBLE else View.GONE
        }


        // Clones the current constraints of b, fixes the list g at 168dp tall so a long bet list
        // scrolls inside it, gives k a 20dp bottom margin, and writes the constraints back.
        ConstraintSet().apply {
            clone(binding.b)
            constrainHeight(binding.g.id, (168f * DensityUtils.density()).toPx())
            setMargin(binding.k.id, ConstraintSet.BOTTOM, (20f * DensityUtils.density()).toPx())
            applyTo(binding.b)
        }
    }


    /**
     * Both observers follow the dialog's lifecycle, and each runs its block only when
     * getContentIfNotHandled returns a value. Both clear the shared loading flag and dismiss, so
     * the dialog closes on either outcome.
     */
    private fun observeViewModel() {
        betViewModel.submitResult.observe(this@EditableBetDialog, { result ->
            result.getContentIfNotHandled()?.let {
                mainViewModel.setLoading(false)

                ToastUtils.show(context, getString(StringRes.betSuccess), null)

                onConfirmed?.invoke()

                this@EditableBetDialog.dismiss()
            }
        })

        betViewModel.error.observe(this@EditableBetDialog, { error ->
            error.getContentIfNotHandled()?.let { result ->
                mainViewModel.setLoading(false)

                // Falls back to the generic failure text when the message is null or empty; for
                // example, msg "" shows betFailed.
                mainViewModel.showMessage(
                    if (result.msg.isNullOrEmpty())
                        getString(StringRes.betFailed)
                    else
                        result.msg ?: ""
                )

                this@EditableBetDialog.dismiss()
            }
        })
    }


    /**
     * The empty onBackPressed makes the back key do nothing. The dialog then closes through the
     * cancel button, a submit outcome, or removal of the last bet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {

            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after the dialog is shown, when its window exists; a null dialog or window skips
        // this block.
        dialog?.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent) // 去掉背景

            // Full width lets the root's 20dp side margins set the visible inset, and the height
            // wraps the content.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            setGravity(Gravity.CENTER)

            setDimAmount(0.55f)
        }
    }


    private fun onCloseClick(view: View) {
        ClickTracker.track(view)

        dismiss()
    }


    private fun onSubmitClick(view: View) {
        ClickTracker.track(view)

        // The request is built when the coroutine runs, so it captures selectedBets, totalMoney
        // and the toggle state at that moment. gameId is null when no game data matches
        // lastGameCode. totalMoney.toString() turns 100.0 into "100.0".
        lifecycleScope.launch(Dispatchers.IO + IoDispatcher) {
            betViewModel.submitBet(
                BetAddRequest(
                    GameConfigManager.getGameDataByCode(GameConfigManager.lastGameCode)?.gameId,
                    betTagProvider?.invoke(),
                    selectedBets,
                    binding.e.isSelected
                ),
                totalMoney.toString()
            )
        }
    }


    private fun onIgnoreToggleClick(view: View) {
        ClickTracker.track(view)

        // Flips the visual state first, then saves the new value so the next dialog opens with it.
        view.isSelected = !view.isSelected

        preferences.edit {
            putBoolean("is_ignore", view.isSelected)
        }
    }


    /**
     * Sums betMoney with BigDecimal so decimal amounts add exactly (0.10 + 0.20 = 0.30) and
     * converts to Double only at the end. An empty list sums to zero. The label update switches to
     * the main thread.
     */
    private fun recalculateTotals(commit: Boolean = false) {
        lifecycleScope.launch(Dispatchers.IO + IoDispatcher) {
            val total = selectedBets.fold(BigDecimal.ZERO) { acc, bet ->
                acc.add(bet.betMoney)
            }

            betMoneyTotal = total.toDouble()

            withContext(Dispatchers.Main) {
                totalMoney = betMoneyTotal

                binding.q.text = "${MoneyFormatter.format(totalMoney)} ${AppConfigManager.currency}"
            }
        }
    }


    // 控制赔率变化选项是否显示
    fun setCreateVariableOdds(provider: (() -> Boolean)?) {
        // Only stores the provider; bindViews reads its result.
        variableOddsCheck = provider
    }


    // 设置投注成功后调用
    fun setOnConfirmed(onConfirmed: (() -> Unit)?) {
        this.onConfirmed = onConfirmed
    }


    /**
     * Lays out one row per element of selectedBets, plus one footer row after them when there are
     * two or more bets.
     */
    inner class BetListAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount(): Int {
            // With 3 bets there are 4 rows and the footer is at position 3. With 1 bet there is a
            // single row and no footer. With 0 bets there is still 1 row, and its bind returns
            // early.
            return if (selectedBets.size > 1) {
                selectedBets.size + 1
            } else {
                1
            }
        }


        override fun getItemViewType(position: Int): Int {
            // Type 1 is the footer and type 0 a bet row. With 3 bets only position 3 is type 1;
            // with one bet no position is.
            return if (selectedBets.size > 1 && position == selectedBets.size) {
                1
            } else {
                0
            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Each holder sets up its views once in init, so binding only fills in content.
            return if (viewType == 1) {
                FooterHolder(ItemEditableBetFooterBinding.inflate(LayoutInflater.from(parent.context), parent, false), parent)
            } else {
                BetItemHolder(ItemEditableBetBinding.inflate(LayoutInflater.from(parent.context), parent, false), parent)
            }
        }


        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (holder is BetItemHolder) {
                holder.bind(position)
            } else if (holder is FooterHolder) {
                holder.bindFooter()
            }
        }


        /**
         * The holder is its own TextWatcher, so the same instance can be removed and re-added
         * around programmatic setText calls.
         */
        inner class BetItemHolder(val binding: ItemEditableBetBinding, val parent: ViewGroup) : ViewHolder(binding.root), TextWatcher {
            init {
                binding.e.apply {
                    setSize(width = (90f * DensityUtils.density()).toPx())

                    setPadding(
                        (4f * DensityUtils.density()).toPx(),
                        (10f * DensityUtils.density()).toPx(),
                        (4f * DensityUtils.density()).toPx(),
                        (10f * DensityUtils.density()).toPx()
                    )

                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * DensityUtils.density())
                }

                binding.d.apply {
                    setSize(width = (90f * DensityUtils.density()).toPx())

                    setPadding(
                        (4f * DensityUtils.density()).toPx(),
                        (10f * DensityUtils.density()).toPx(),
                        (4f * DensityUtils.density()).toPx(),
                        (10f * DensityUtils.density()).toPx()
                    )

                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * DensityUtils.density())
                }

                binding.g.setSize(width = (90f * DensityUtils.density()).toPx())

                // 倍数输入框
                binding.b.apply {
                    setSize((68 * DensityUtils.density()).toPx(), (18 * DensityUtils.density()).toPx())

                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * DensityUtils.density())

                    // textCursorDrawable can be set only from API 29, so older devices keep the
                    // theme's cursor. The cursor here is a centered 1dp by 10dp bar.
                    if (Build.VERSION.SDK_INT >= 29) {
                        textCursorDrawable = LayerDrawable(arrayOf<Drawable>(GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE

                            cornerRadius = DensityUtils.density() * 2

                            setColor(Color.parseColor("#3E4558"))
                        })).apply {
                            setLayerGravity(0, Gravity.CENTER)

                            setLayerSize(0, (1 * DensityUtils.density()).toPx(), (DensityUtils.density() * 10f).toPx())
                        }
                    }

                    // The border follows focus: both strokes have the same width and differ only
                    // in color.
                    background = StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_focused), GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE

                            cornerRadius = DensityUtils.density() * 2f

                            setStroke((DensityUtils.density() * 0.6).toPx(), Color.parseColor("#C7D0DF"))
                        })

                        addState(intArrayOf(android.R.attr.state_focused), GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE

                            cornerRadius = 2f * DensityUtils.density()

                            setStroke((DensityUtils.density() * 0.6).toPx(), Color.parseColor("#3A81E5"))
                        })
                    }

                    setOnFocusChangeListener { _, hasFocus -> onMultipleFocusChanged(this, hasFocus) }
                }

                // 删除按钮
                binding.c.apply {
                    setSize((15f * DensityUtils.density()).toPx(), (15f * DensityUtils.density()).toPx())

                    setOnClickListener(this@BetItemHolder::onRemoveClick)
                }

                // Both columns keep at least 36dp, so a one-line row keeps a steady height.
                ConstraintSet().apply {
                    clone(binding.root)
                    constrainMinHeight(binding.e.id, (36f * DensityUtils.density()).toPx())
                    constrainMinHeight(binding.d.id, (36f * DensityUtils.density()).toPx())
                    applyTo(binding.root)
                }
            }


            /**
             * 绑定视图
             */
            fun bind(position: Int) {
                // Covers the single placeholder row that getItemCount keeps when the list is
                // empty.
                if (selectedBets.isEmpty()) {
                    return
                }

                // getOrNull turns a stale position into null instead of throwing, and the lines
                // below use safe calls on bet.
                val bet: Bet? = selectedBets.getOrNull(position)

                // 玩法
                val builder = SpannableStringBuilder()

                builder.append(bet?.displayTitle)

                builder.append(" ")

                // run lets return@run leave the whole block: for a wingo game with a null play,
                // neither the info nor the group label is appended.
                run {
                    val info: CharSequence? =
                        if (GameConfigManager.getGameDataByCode(GameConfigManager.lastGameCode)?.cateCode == "wingo") {
                            val play = bet?.play ?: return@run

                            play.formatDisplay(
                                (10 * DensityUtils.density()).toPx(),
                                18 * DensityUtils.density(),
                                (DensityUtils.density() * 1.5).toFloat()
                            )
                        } else {
                            bet?.displayInfo
                        }

                    builder.append(info)

                    // This list holds the eleven codes from bindViews plus pl3_q2 and pl3_x2. Rows
                    // for those two codes get the group label while the header shows the normal
                    // label.
                    if (playCode in listOf(
                            "syxw_rx",
                            "ck3_sbth",
                            "pl3_q2",
                            "pl3_x2",
                            "pl3_z3",
                            "pl3_z6",
                            "ssc_z3",
                            "ssc_z6",
                            "pl3_zhc",
                            "lhc_zxbz",
                            "lhc_lma",
                            "syxw_zhi",
                            "syxw_zhu"
                        )
                    ) {
                        builder.append("\n")

                        builder.append(getString(StringRes.groupPlayLabel))

                        builder.append(" ")

                        builder.append("${issueNo}")
                    }
                }


                // 改变填充
                binding.e.apply {
                    // Measuring needs a real width, so it happens now only if the view is laid out
                    // with no pending layout; otherwise it waits for the next layout pass.
                    if (isLaidOut && !isLayoutRequested) {
                        // Example at density 2: a 180px width minus 8px padding on each side
                        // leaves 164px. Text measuring 200px exceeds that, so it gets 20px top and
                        // bottom padding; shorter text gets no vertical padding.
                        val textWidth = paint.measureText(builder.toString())

                        val availableWidth = width - paddingLeft - paddingRight

                        if (textWidth > availableWidth) {
                            setPadding(
                                (4f * DensityUtils.density()).toPx(),
                                (10f * DensityUtils.density()).toPx(),
                                (4f * DensityUtils.density()).toPx(),
                                (10f * DensityUtils.density()).toPx()
                            )
                        } else {
                            setPadding(
                                (4f * DensityUtils.density()).toPx(),
                                0,
                                (4f * DensityUtils.density()).toPx(),
                                0
                            )
                        }
                    } else {
                        // The listener removes itself on its first callback, then measures using
                        // the width from that layout and the builder of this bind.
                        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                removeOnLayoutChangeListener(this)

                                val textWidth = paint.measureText(builder.toString())

                                val availableWidth = width - paddingLeft - paddingRight

                                if (textWidth > availableWidth) {
                                    setPadding(
                                        (4f * DensityUtils.density()).toPx(),
                                        (10f * DensityUtils.density()).toPx(),
                                        (4f * DensityUtils.density()).toPx(),
                                        (10f * DensityUtils.density()).toPx()
                                    )
                                } else {
                                    setPadding(
                                        (4f * DensityUtils.density()).toPx(),
                                        0,
                                        (4f * DensityUtils.density()).toPx(),
                                        0
                                    )
                                }
                            }
                        })
                    }
                }


                // 分隔符着色
                binding.e.text = Html.fromHtml(
                    builder.toString().replace("|", "<font color=#EC8989>|</font>")
                )

                // 赔率
                binding.d.text = "@${bet?.displayOdd?.let { odd ->
                    if (odd.contains("/")) {
                        val odds = odd.split("/")
                        val result = odds.minByOrNull { it.toDouble() }
                        result
                    } else {
                        odd
                    }
                }}"

                // 倍数
                binding.b.apply {
                    // Detaching the watcher stops the setText below from triggering
                    // afterTextChanged during binding.
                    removeTextChangedListener(this@BetItemHolder)

                    setText(bet?.multiple.toString())

                    addTextChangedListener(this@BetItemHolder)
                }

                // Writes the shown multiple back through bindingAdapterPosition, using 1 when the
                // bet is null.
                writeMultiple(bet?.multiple ?: 1)
            }


            private fun readMultiple(): Int {
                // Commas and surrounding spaces are dropped before parsing, so " 1,000 " reads as
                // 1000. Blank or non-numeric text reads as 0.
                return binding.b.text.toString().trim().replace(",", "").toIntOrNull() ?: 0
            }


            private fun writeMultiple(multiple: Int) {
                // Uses the holder's current adapter position. NO_POSITION (-1) makes getOrNull
                // return null, so nothing is written.
                selectedBets.getOrNull(bindingAdapterPosition)?.multiple = multiple
            }


            /**
             * A multiple of 0 means "take the value from the input"; a nonzero value is also put
             * into the input. The watcher is detached around the change so that setText does not
             * call back into afterTextChanged.
             */
            fun submitMultiple(binding: ItemEditableBetBinding, multiple: Int = 0, commit: Boolean = true) {
                // Starts on the IO dispatcher, but all the work runs inside withContext(Main)
                // because it touches views.
                lifecycleScope.launch(Dispatchers.IO + IoDispatcher) {
                    withContext(Dispatchers.Main) {
                        binding.b.removeTextChangedListener(this@BetItemHolder)

                        if (multiple != 0) {
                            binding.b.setText(multiple.toString())

                            writeMultiple(multiple)
                        } else {
                            writeMultiple(readMultiple())
                        }

                        binding.b.addTextChangedListener(this@BetItemHolder)

                        // Recomputes the header total after this bet's multiple changes.
                        recalculateTotals(commit)
                    }
                }
            }


            private fun onMultipleFocusChanged(v: EditText, hasFocus: Boolean) {
                // On focus loss, 0 or unparseable text becomes 1 ("" or "000" gives 1); otherwise
                // leading zeros are trimmed ("007" gives "7"). That setText passes through the
                // attached watcher, so the trimmed value is written too.
                if (!hasFocus) {
                    // Leaving the input ends any blank-input state.
                    blankInput = false

                    if (readMultiple() == 0) {
                        submitMultiple(binding, 1)
                    } else if (v.text.toString().startsWith("0")) {
                        v.setText(v.text.toString().trimStart('0'))
                    }
                }
            }


            private fun onRemoveClick(view: View) {
                ClickTracker.track(view)

                // The position is read once, before notifying: a second tap before the list lays
                // out again finds no position and removes nothing.
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                // Removal shifts every later bet down by one position, which is what
                // notifyItemRemoved reports to the adapter.
                selectedBets.removeAt(position)

                if (selectedBets.isNotEmpty()) {
                    notifyItemRemoved(position)
                    // With one bet left the footer row goes too (getItemCount): it is now row 1.
                    if (selectedBets.size == 1) notifyItemRemoved(1)

                    // Recomputes the header total without the removed bet.
                    recalculateTotals()
                } else {
                    // Removing the last bet closes the dialog instead of leaving an empty list.
                    dismiss()
                }
            }


            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            /**
             * Every edit, including a blank one, writes readMultiple's result (0 for blank) to
             * this bet and recomputes the total. The value is corrected when focus leaves.
             */
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrBlank()) {
                    blankInput = true
                }

                submitMultiple(binding, 0, false)
            }
        }


        /**
         * Present only with two or more bets; its input applies one multiple to every bet.
         */
        inner class FooterHolder(val binding: ItemEditableBetFooterBinding, val parent: ViewGroup) : ViewHolder(binding.root), TextWatcher {
            init {
                binding.c.apply {
                    setSize(width = (90f * DensityUtils.density()).toPx())

                    setPadding(
                        (12f * DensityUtils.density()).toPx(),
                        0,
                        (12f * DensityUtils.density()).toPx(),
                        0
                    )

                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * DensityUtils.density())
                }

                binding.e.setSize(width = (90f * DensityUtils.density()).toPx())

                binding.d.setSize(width = (90f * DensityUtils.density()).toPx())

                // 统一倍数输入框
                binding.b.apply {
                    setSize((68 * DensityUtils.density()).toPx(), (18 * DensityUtils.density()).toPx())

                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * DensityUtils.density())

                    if (Build.VERSION.SDK_INT >= 29) {
                        textCursorDrawable = LayerDrawable(arrayOf<Drawable>(GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE

                            cornerRadius = 2 * DensityUtils.density()

                            setColor(Color.parseColor("#3E4558"))
                        })).apply {
                            setLayerGravity(0, Gravity.CENTER)

                            setLayerSize(0, (1 * DensityUtils.density()).toPx(), (10 * DensityUtils.density()).toPx())
                        }
                    }

                    background = StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_focused), GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE

                            cornerRadius = DensityUtils.density() * 2f

                            setStroke((DensityUtils.density() * 0.6).toPx(), Color.parseColor("#C7D0DF"))
                        })

                        addState(intArrayOf(android.R.attr.state_focused), GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE

                            cornerRadius = DensityUtils.density() * 2f

                            setStroke((DensityUtils.density() * 0.6).toPx(), Color.parseColor("#3A81E5"))
                        })
                    }

                    // Unlike bet rows, the watcher is attached once here, because bindFooter never
                    // sets the input text.
                    addTextChangedListener(this@FooterHolder)

                    setOnFocusChangeListener { _, hasFocus -> onMultipleFocusChanged(this, hasFocus) }
                }

                ConstraintSet().apply {
                    clone(binding.root)
                    // The 36dp minimum matches the bet rows.
                    constrainMinHeight(binding.c.id, (36 * DensityUtils.density()).toPx())
                    applyTo(binding.root)
                }
            }


            /**
             * Left empty, so the footer input keeps what the user typed across rebinds.
             * submitMultiple also leaves this row out of notifyItemRangeChanged.
             */
            fun bindFooter() {
            }


            private fun readMultiple(): Int {
                return binding.b.text.toString().trim().replace(",", "").toIntOrNull() ?: 0
            }


            private fun writeMultiple(multiple: Int) {
                // Sets the same value on every bet; typing 5 with three bets makes all three
                // multiples 5.
                selectedBets.forEach {
                    it.multiple = multiple
                }
            }


            /**
             * Same focus-loss rules as the bet rows, but through the footer's submitMultiple, so a
             * 0 becomes 1 on every bet.
             */
            private fun onMultipleFocusChanged(v: EditText, hasFocus: Boolean) {
                if (!hasFocus) {
                    blankInput = false

                    if (readMultiple() == 0) {
                        submitMultiple(binding, 1)
                    } else if (v.text.toString().startsWith("0")) {
                        v.setText(v.text.toString().trimStart('0'))
                    }
                }
            }


            /**
             * 为所有投注设置倍数
             */
            fun submitMultiple(binding: ItemEditableBetFooterBinding, multiple: Int = 0, commit: Boolean = true) {
                lifecycleScope.launch(Dispatchers.IO + IoDispatcher) {
                    withContext(Dispatchers.Main) {
                        binding.b.removeTextChangedListener(this@FooterHolder)

                        if (multiple != 0) {
                            binding.b.setText(multiple.toString())

                            writeMultiple(multiple)
                        } else {
                            writeMultiple(readMultiple())
                        }
                        // The bet rows show the multiple just written.
                        notifyItemRangeChanged(0, selectedBets.size)

                        binding.b.addTextChangedListener(this@FooterHolder)

                        // Recomputes the header total from the updated multiples.
                        recalculateTotals(commit)
                    }
                }
            }


            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrBlank()) {
                    blankInput = true
                }

                submitMultiple(binding, 0, false)
            }
        }
    }


    /**
     * Empty; the class keeps no shared constants.
     */
    companion object
}


// 像素取整, 小于1像素的正值按1像素计
private fun Float.toPx(): Int = (if (this > 0f && this < 1f) 1f else this).roundToInt()

/**
 * Double variant for sizes built with Double factors, such as density * 0.6 for strokes. At
 * density 1.5 that gives 0.9, which becomes 1px; 0 stays 0, and negative values are only rounded.
 */
private fun Double.toPx(): Int = (if (this > 0.0 && this < 1.0) 1.0 else this).roundToInt()
