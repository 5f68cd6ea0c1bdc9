/*
 * Drives a transfer-deposit form. Once the parent passes a pay type and its config, it builds bank
 * groups, selects the first channel config, and fills the payee details, quick amounts, amount
 * hints, and either a note input or a generated verification code. A bank tap finds the selected
 * config again in the flat rechActs list and refreshes the payee views, while amount typing
 * recomputes the fee or bonus text from the discount rate. On confirm, validateAll checks amount
 * and note, then either submitDeposit sends the record through the view model or showQrOrNext runs
 * when the discount component reports invalid. observeResult maps the view model's record state to
 * loading, success navigation or error toasts, and fields such as rechConfig, dateText and
 * noteText carry state between these flows.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import app.recharge.QrCodeDialog

import listener.PromotionCategoryListener

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView

import androidx.recyclerview.widget.PagerSnapHelper

import ext.getColorByName as getColorFor
import ext.launchCollect
import ext.setSkinBackground as setBackgroundColorFor
import extensions.setTextColorByName as setTextColorFor
import ext.setHeight as updateHeight
import ext.updateMargins

import delegate.ViewBindingProperty as FragmentBindingDelegate
import delegate.getValue

import hx.BindingMethod
import hx.createViewBinding
import java.math.RoundingMode
import java.util.Date
import java.util.regex.Pattern

import kotlin.math.abs

import or.dp

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MoneyManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RechargeAddOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.recyclerview.OnSnapPositionChangeListener
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.recyclerview.SnapOnScrollListener
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

import app.appearance.ThemeManager

import app.common.DimenUtils as DensityUtil
import app.common.InputFilters
import app.common.ThousandSeparatorFormatter
import app.common.formatAmount
import app.common.formatAmount as formatAmountText
import app.common.openDepositRecord
import app.common.openUrl
import app.common.removeMoneyFormat
import app.common.removeTrailingZeros
import app.common.toMoneyFormat
import app.common.showToast as toast
import app.common.trackDepositSuccess

import ro.R

import vw.RecyclerDecorator

import app.payment.PayMethodMapper as RechargeTypeRes

import app.deposit.bank.ChannelAdapter
import app.deposit.bank.ChannelBankAdapter
import app.deposit.bank.ChannelGroupAdapter

import com.fuzh.vnsx3.vnsxv3.databinding.FragmentPhTransferPayBinding

import app.deposit.entity.AmountChip
import app.deposit.entity.BankEntity
import app.deposit.entity.ChannelBankEntity

class TransferPayFragment : BaseDepositFragment() {

    /**
     * Inflated lazily through the delegate. Every view access in this class goes through it, and
     * onCreateView simply returns its root.
     */
    val binding: FragmentPhTransferPayBinding by FragmentBindingDelegate {
        createViewBinding(this, FragmentPhTransferPayBinding::class.java, null, false, BindingMethod.INFLATE)
    }

    /**
     * Config for the current pay type, set in onPayTypeChanged. channelTitle, bindChannelInfo and
     * hasRemark read its rechType.
     */
    private var rechConfig: RechargeConfigOutput.RechConfig? = null
    /**
     * Rebuilt by buildTimePicker on view creation and on every skin change. Readers use safe calls
     * because applyStyles reaches updateDateDisplay before the first picker is built.
     */
    private var timePicker: TimePickerView? = null
    /**
     * Only used for the initial display in applyStyles. Picker choices go straight to
     * updateDateDisplay and do not write back here.
     */
    private var selectedDate: Date = Date()
    /**
     * Bank entities grouped for the horizontal pager. They are built in loadConfigs from rechActs,
     * so a group index plus an item index maps back into rechActs.
     */
    private var groups: List<ChannelBankEntity> = ArrayList()
    /**
     * Flat list of channel configs in the order the groups were built from. onBankSelected indexes
     * into it by group and item position.
     */
    private var rechActs: List<RechargeConfigOutput.RechConfig> = ArrayList()
    private val groupAdapter = ChannelGroupAdapter()
    private val channelAdapter = ChannelAdapter()
    private val bankAdapter = ChannelBankAdapter()

    /**
     * Fee and bonus texts shown by updateAmountHint. Both start as a formatted zero and are
     * rewritten by the amount callback, depending on the sign of the discount rate.
     */
    private var minText = "0".formatAmountText()
    private var maxText = "0".formatAmountText()
    /**
     * Picked time in yyyy/MM/dd HH:mm:ss. This exact string is sent as the deposit time by
     * submitDeposit.
     */
    private var dateText = ""
    /**
     * Eight-digit code generated in refreshPayeeInfo. When the config's randomCode is 1, it
     * replaces the typed note in both validation and submission.
     */
    private var noteText = ""

    /**
     * Attaches to rvChannelBank on first access. That access happens in bindListeners when the
     * scroll listener is built, so the binding must already exist.
     */
    private val snapHelper by lazy {
        PagerSnapHelper().apply {
            attachToRecyclerView(binding.rvChannelBank)
        }
    }

    /**
     * Lazy so that it binds to the inflated amount EditText. It is first touched in bindListeners,
     * where its callback drives the fee or bonus hint.
     */
    val amountWatcher by lazy {
        ThousandSeparatorFormatter(binding.paymentInput.editText, 15, 0).apply {
            setGroupingEnabled(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ph = binding
        // applyStyles runs before buildTimePicker, so its updateDateDisplay call sees a null
        // timePicker and only sets the text and click handlers.
        applyStyles(ph)
        buildTimePicker()
        bindListeners(ph)
        observeResult()
    }

    /**
     * Unchecks every discount act, then redraws the discount list with an empty target.
     */
    override fun resetSelection() {
        discountActs().forEach {
            val act = it as RechargeConfigOutput.RechAct
            act.checked = false
        }
        filterDiscountsFor()
    }

    /**
     * Passes the discount acts, this fragment's pay type value and an optional target to the
     * discount component. The default empty target is what resetSelection uses.
     */
    fun filterDiscountsFor(target: String = "") {
        binding.depositDiscountComponent.refreshActs(discountActs(), payType?.value, target)
    }

    /**
     * 换肤后重建时间选择器并刷新渠道列表
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // The submit and cancel colors are read from skinAmount at build time, so a new picker is
        // needed to pick up the new skin.
        buildTimePicker()
        channelAdapter.notifyDataSetChanged()
    }

    override fun onPayTypeChanged(payType: FiatDepositFragment.PayType, rechConfig: RechargeConfigOutput.RechConfig) {
        if (payType != this@TransferPayFragment.payType) {
            return
        }
        // Order matters: rechConfig must be set before loadConfigs, loadConfigs fills groups
        // before setupRecyclers reads groups.size, and bindChannelInfo runs last. It applies the
        // same addressInfoView visibility rule as refreshPayeeInfo.
        this.rechConfig = rechConfig
        loadConfigs()
        setupRecyclers(binding)
        bindChannelInfo(binding)
    }

    override fun onConfirm(payType: FiatDepositFragment.PayType) {
        if (payType != this@TransferPayFragment.payType) {
            return
        }
        val ph = binding
        // validateAll shows at most one toast, and the discount state is only consulted when both
        // fields pass. An invalid discount routes to showQrOrNext instead, so submitDeposit runs
        // only when the component reports a valid discount.
        if (validateAll(ph)) {
            if (!binding.depositDiscountComponent.isDiscountValid()) {
                showQrOrNext()
            } else {
                submitDeposit(ph)
            }
        }
    }

    fun buildTimePicker() {
        // Confirming in the picker writes the chosen date straight into the time row and dateText
        // through updateDateDisplay.
        val datePicker = TimePickerBuilder(requireContext()) { date, _ ->
            updateDateDisplay(binding, date)
        }
            .setTitleText(getString(R.string.picker_title_time))
            .setSubmitText(getString(R.string.picker_submit))
            .setSubmitColor(skinAmount())
            .setCancelColor(skinAmount())
            .setLabel(
                requireContext().getString(R.string.unit_year),
                requireContext().getString(R.string.unit_month),
                requireContext().getString(R.string.unit_day),
                requireContext().getString(R.string.unit_hour),
                requireContext().getString(R.string.unit_minute),
                requireContext().getString(R.string.unit_second)
            )
            .isCyclic(false)
            .setContentTextSize(DensityUtil.dpToPx(40f, requireContext()).toInt())
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .isDialog(true)
            .build()
        // The dialog content is pinned to the bottom at full width with no side margins. The
        // window settings below match this with zero padding, full width, a bottom animation and a
        // light dim.
        val container = datePicker.dialogContainerLayout
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        container.layoutParams = params
        val window = datePicker.dialog.window
        // The window is nullable, so window styling is skipped when the dialog has none.
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val attributes = window.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.horizontalMargin = 0f
            window.attributes = attributes
            window.setWindowAnimations(R.style.BottomDialogAnim)
            window.setGravity(Gravity.BOTTOM)
            window.setDimAmount(0.3f)
        }
        timePicker = datePicker
    }

    /**
     * 应用样式
     */
    fun applyStyles(ph: FragmentPhTransferPayBinding) {
        // 信息列表
        if (ThemeManager.currentTheme() == "ph") {
            // Only the ph theme recolors these titles and the divider; other themes keep the
            // layout's colors.
            ph.tvChannelBankTitle.setTextColorFor(addAppearanceSuffix("ph_primary_text"))
            ph.tvAmountTitle.setTextColorFor(addAppearanceSuffix("ph_primary_text"))
            ph.vPaymentHintDivider.setBackgroundColorFor(addAppearanceSuffix("ph_all_area_divider"))
        }

        // 充值表单
        ph.paymentInput.setTitle(AppConfigManager.currencySign)
        ph.vPaymentHintDivider.updateMargins(0, 12.dp<Int>(), 0, 0)
        ph.vPaymentHintDivider.updateHeight(4.dp<Int>())
        ph.tvAmountTitle.updateMargins(16.dp<Int>(), 16.dp<Int>(), 0, 8.dp<Int>())
        // Quick-amount chips use the group adapter, and a tap fills the amount field through
        // EntitySelectedListener.
        groupAdapter.setOnItemClickListener(EntitySelectedListener(ph, groupAdapter, this))
        ph.rvAmount.updateMargins(top = 8.dp<Int>())
        ph.rvAmount.adapter = groupAdapter
        RecyclerDecorator().attachItemSpacing(ph.rvAmount)
        ph.paymentInput.updateHeight(40.dp<Int>())
        ph.paymentInput.updateMargins(12.dp<Int>(), 16.dp<Int>(), 12.dp<Int>(), 8.dp<Int>())

        ph.amountErrorInfoHintView.updateMargins(0, 8.dp<Int>(), 0, 8.dp<Int>())
        ph.amountInfoHintView.updateMargins(0, 8.dp<Int>(), 0, 12.dp<Int>())
        // Starts with a zero-fee message. updateAmountHint later replaces or hides it once the
        // discount rate is applied.
        ph.amountInfoHintView.setMessage(
            ph.root.context.getString(R.string.deposit_fee_hint, "0".formatAmountText(), AppConfigManager.currencySign)
        )

        // 补充信息
        ph.amountNoteInput.updateHeight(40.dp<Int>())
        ph.amountNoteInput.updateMargins(12.dp<Int>(), 8.dp<Int>(), 12.dp<Int>(), 8.dp<Int>())
        ph.noteErrorInfoHintView.updateMargins(0, 8.dp<Int>(), 0, 8.dp<Int>())
        ph.amountNoteInfoHintView.updateMargins(0, 8.dp<Int>(), 0, 12.dp<Int>())

        // 展示默认当前时间并绑定点击打开选择器
        updateDateDisplay(ph, selectedDate)

        // 折扣列表
        bindDiscountComponent(ph.depositDiscountComponent)
    }

    fun setupRecyclers(ph: FragmentPhTransferPayBinding) {
        // 渠道列表
        ph.rvChannelTab.layoutManager = LinearLayoutManager(ph.root.context, LinearLayoutManager.HORIZONTAL, false)
        // The tab strip appears only with two or more groups, and its item count mirrors
        // groups.size.
        ph.rvChannelTab.visibility = if (groups.size > 1) View.VISIBLE else View.GONE
        ph.rvChannelTab.adapter = channelAdapter
        channelAdapter.setCount(groups.size)

        // 渠道银行列表
        ph.rvChannelBank.layoutManager = LinearLayoutManager(ph.root.context, LinearLayoutManager.HORIZONTAL, false)
        // Even spacing applies only to a single group holding fewer than four banks, for example
        // one group of three. groups[0] is read only after the size check confirms exactly one
        // group.
        RecyclerDecorator().attachEvenSpacing(ph.rvChannelBank, groups.size == 1 && groups[0].items.size < 4)
        ph.rvChannelBank.adapter = bankAdapter
        bankAdapter.setData(groups)
    }

    fun bindListeners(ph: FragmentPhTransferPayBinding) {
        // Leaving the amount field validates without a toast, then warns if the amount no longer
        // matches the chosen discount.
        ph.paymentInput.editText.setOnFocusChangeListener { _: View, hasFocus: Boolean ->
            if (!hasFocus) {
                validateAmount(ph, false)
                if (!binding.depositDiscountComponent.isDiscountValid()) {
                    toast(context, context?.getString(R.string.deposit_discount_unmatched))
                }
            }
        }

        // When a swipe settles on a page, the tab strip highlights the same group index.
        ph.rvChannelBank.addOnScrollListener(
            SnapOnScrollListener(
                snapHelper,
                SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE,
                object : OnSnapPositionChangeListener {
                    override fun onSnapPositionChange(position: Int) {
                        channelAdapter.selectIndex(position)
                    }
                }
            )
        )

        // Each tap copies the row's text as it is at tap time, so later refreshes are picked up.
        ph.channelInfoView.setOnLeftTextClick {
            copyToClipboard(ph.channelInfoView.infoContext.toString())
        }
        ph.payeeNameInfoView.setOnLeftTextClick {
            copyToClipboard(ph.payeeNameInfoView.infoContext.toString())
        }
        ph.payeeInfoView.setOnLeftTextClick {
            copyToClipboard(ph.payeeInfoView.infoContext.toString())
        }
        // Opens the selected config's QR code in a dialog hosted by the activity's fragment
        // manager.
        ph.addressInfoView.setOnRightTextClick {
            QrCodeDialog(selectedConfig()?.qrCode).show(requireActivity().supportFragmentManager, QrCodeDialog::class.java.name)
        }
        ph.shortCutInfoView.setOnIconClick {
            requireContext().openUrl(selectedConfig()?.payUrl)
        }
        ph.verifiedCodeInfoView.setOnLeftTextClick {
            copyToClipboard(ph.verifiedCodeInfoView.infoContext.toString())
        }
        ph.amountNoteInput.editText.setOnFocusChangeListener { _: View, hasFocus: Boolean ->
            if (!hasFocus) {
                validateNote(ph, false)
            }
        }
        // Strips listed special characters after each edit; see SpecialCharWatcher.
        ph.amountNoteInput.editText.addTextChangedListener(SpecialCharWatcher(ph))

        amountWatcher.setCallback { s: String ->
            groupAdapter.clearSelection()
            try {
                if (discountRate() < 0.0) {
                    minText = negativeAmount(s.removeMoneyFormat())
                } else {
                    maxText = convertAmount(binding, s.removeMoneyFormat())
                }
                updateAmountHint(binding, discountRate())
                binding.depositDiscountComponent.onAmountChanged(s)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        bankAdapter.listener = object : ChannelBankAdapter.BankListener {
            override fun onBankSelected(entity: BankEntity) {
                // selectBank reports the previously and newly checked group rows, and only those
                // two pages are redrawn.
                val selection = recharge().selectBank(groups, entity)
                refreshGroup(selection.previousIndex, selection.previousItems)
                refreshGroup(selection.currentIndex, selection.currentItems)
                // Every item in every group is scanned, and each checked one updates the branch
                // row and the selected config. If several were checked, the last in scan order
                // wins.
                groups.forEachIndexed { groupIndex, group ->
                    group.items.forEachIndexed { itemIndex, item ->
                        if (item.isChecked) {
                            onChannelInfoChanged(item.bankBranch)
                            // 每组 6 个渠道
                            selectConfig(rechActs[groupIndex * 6 + itemIndex])
                        }
                    }
                }
                // The payee rows, quick amounts, hints and a fresh verification code all follow
                // the newly selected config.
                refreshPayeeInfo()
            }
        }
    }

    /**
     * Formats once for display and dateText, then parses that string back to seed the picker. The
     * picker therefore starts at the shown value, at second precision.
     */
    fun updateDateDisplay(ph: FragmentPhTransferPayBinding, date: Date) {
        dateText = TimeUtil.formatDate(date, "yyyy/MM/dd HH:mm:ss")
        ph.timeInfoView.setInfoContext(TimeUtil.formatDate(date, "yyyy/MM/dd HH:mm:ss"))
        timePicker?.setDate(TimeUtil.toCalendar(TimeUtil.parseDate(dateText, "yyyy/MM/dd HH:mm:ss")))
        // The click handlers read timePicker at tap time, so a picker rebuilt after a skin change
        // is the one shown.
        ph.timeInfoView.setOnIconClick { timePicker?.show() }
        ph.timeInfoView.setOnContentClick { timePicker?.show() }
    }

    /**
     * 校验充值金额。
     *
     * @param log 为 true 时在金额无效的情况下弹出提示；focus 变化触发时传 false
     */
    fun validateAmount(ph: FragmentPhTransferPayBinding, log: Boolean): Boolean {
        // Limits come from checkAmount. Commas are stripped before parsing, so 1,500 is compared
        // as 1500.
        val limit = checkAmount()
        val amountStr = parseAmountText(ph.paymentInput.editText)
        // Empty text, above-max and below-min each select a hint. A parse failure returns false
        // without touching the error views.
        val hint = try {
            when {
                amountStr.isEmpty() -> getString(R.string.please_input)
                amountStr.toDouble() > limit.maxMoney -> getString(R.string.amount_above_max)
                amountStr.toDouble() < limit.minMoney -> getString(R.string.amount_below_min)
                else -> ""
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return false
        }
        if (hint.isEmpty()) {
            showInputError(ph.paymentInput, ph.amountErrorInfoHintView)
            return true
        }
        // The toast uses the chosen hint as its title and the limit's errorMsg as its body. The
        // inline error shows errorMsg whether or not a toast is shown.
        if (log) {
            showToast(hint, limit.errorMsg, null)
        }
        showInputError(ph.paymentInput, ph.amountErrorInfoHintView, limit.errorMsg)
        return false
    }

    /**
     * 校验补充信息备注。
     *
     * 补充信息输入框隐藏时直接视为有效。
     *
     * - 当渠道配置的 randomCode 为 1 时，以 [noteText] 作为校验来源；
     * - 其他情况下使用输入框去除首尾空白后的文本。
     *
     * 为空时在输入框下方展示错误提示，`log == true` 时另外弹出提示。
     *
     * @param ph 视图绑定对象
     * @param log 是否在无效时弹出提示
     * @return 若输入有效或补充信息不可见则返回 true；否则返回 false
     */
    fun validateNote(ph: FragmentPhTransferPayBinding, log: Boolean): Boolean {
        // refreshPayeeInfo hides the note input whenever a verification code is needed, so that
        // case passes here.
        if (ph.amountNoteInput.isGone) return true
        val randomCode = selectedConfig()?.randomCode
        val info = when (randomCode != null && randomCode == 1) {
            true -> noteText
            else -> ph.amountNoteInput.editText.text.toString().trim()
        }

        if (info.isEmpty()) {
            if (log) {
                showToast(getString(R.string.please_input), getString(R.string.note_required), null)
            }
            showInputError(ph.amountNoteInput, ph.noteErrorInfoHintView, getString(R.string.note_required))
            return false
        } else {
            showInputError(ph.amountNoteInput, ph.noteErrorInfoHintView)
            return true
        }
    }

    fun validateAll(ph: FragmentPhTransferPayBinding, log: Boolean = true): Boolean {
        val okAmount = validateAmount(ph, log)
        // The note toast is suppressed when the amount already failed, so one confirm shows at
        // most one toast. The note's inline error is still set.
        val okNote = validateNote(ph, log && okAmount)
        return okAmount && okNote
    }

    /**
     * Calls showInputError without a message for both fields. refreshPayeeInfo calls it after
     * switching configs.
     */
    fun resetInputErrors() {
        val ph = binding
        showInputError(ph.paymentInput, ph.amountErrorInfoHintView)
        showInputError(ph.amountNoteInput, ph.noteErrorInfoHintView)
    }

    /**
     * Redraws one pager page with a payload holding that group's updated items and its index.
     */
    private fun refreshGroup(index: Int, list: List<BankEntity>) {
        bankAdapter.notifyItemChanged(index, ChannelBankEntity(list, index))
    }

    /**
     * The success toast is shown even when the clipboard service is unavailable.
     */
    private fun copyToClipboard(text: String) {
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        clipboard?.setPrimaryClip(ClipData.newPlainText(null, text))
        toast(requireActivity(), getString(R.string.copy_success))
    }

    /**
     * 去除首尾空白与千分位逗号后的金额文本
     */
    private fun parseAmountText(editText: EditText): String {
        // For " 12,345.6 " this yields 12345.6.
        val sequence = editText.text.toString().trim()
        return sequence.filter { it != ',' }
    }

    fun observeResult() {
        viewModel.depositRecordState.launchCollect(this) { result ->
            if (result == RepoApiResult.Loading) {
                callback()?.showLoading()
            } else if (result is RepoApiResult.Success<*>) {
                try {
                    callback()?.hideLoading()
                    // A null payload goes to handleError as a default ErrorOutput.
                    val data = result.data as RechargeAddOutput?
                    if (data == null) {
                        handleError(ErrorOutput())
                    } else if (data.success == true) {
                        // On success the deposit is tracked, a toast is shown, the record screen
                        // opens and the hosting activity finishes.
                        trackDepositSuccess()
                        toast(requireContext(), getString(R.string.deposit_submit_success))
                        requireContext().openDepositRecord()
                        requireActivity().finish()
                    } else {
                        handleError(data.errorOutput)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception from the cast or the success steps falls back to an empty
                    // message, which handleError swaps for request_failed.
                    handleError(ErrorOutput(""))
                }
            } else if (result is RepoApiResult.Error) {
                handleError(result.error)
            }
        }
    }

    /**
     * Writes the fallback text into the given error's msg when it is null or empty, so the toast
     * receives that text.
     */
    private fun handleError(error: ErrorOutput) {
        if (error.msg.isNullOrEmpty()) {
            error.msg = getString(R.string.request_failed)
        }
        callback()?.hideLoading()
        showToastError(error.msg)
    }

    /**
     * Sends the selected config id, dateText, the comma-free amount, the note and the chosen
     * discount act id, or an empty string when none is chosen. The note is the generated code when
     * randomCode is 1, otherwise the raw input text.
     */
    fun submitDeposit(ph: FragmentPhTransferPayBinding) {
        val randomCode = selectedConfig()?.randomCode
        val note = if (randomCode != null && randomCode == 1) {
            noteText
        } else {
            ph.amountNoteInput.editText.text.toString()
        }
        viewModel.submitDepositRecord(
            selectedConfig()?.id.toString(),
            dateText,
            parseAmountText(ph.paymentInput.editText),
            note,
            ph.depositDiscountComponent.selectedRechAct?.id ?: ""
        )
    }

    fun channelTitle(): String {
        // Prefers a mapped string resource for rechType and onlineType, falls back to the raw
        // rechType, and returns an empty string when no config is set.
        val typeRes = RechargeTypeRes.titleOf(rechConfig?.rechType, rechConfig?.onlineType)
        return when {
            typeRes != null -> getString(typeRes)
            rechConfig != null -> rechConfig?.rechType ?: ""
            else -> ""
        }
    }

    fun loadConfigs() {
        // Builds rechActs, converts them to bank entities titled by channelTitle, and groups them.
        // If there are any configs, the first is selected and its branch and payee info shown;
        // with none, these views are not refreshed.
        rechActs = recharge().configsFor(rechConfig)
        val list = recharge().toBankEntities(rechActs, rechConfig?.rechType, channelTitle())
        groups = recharge().toGroups(list)
        if (rechActs.isNotEmpty()) {
            selectConfig(rechActs.first())
            binding
            onChannelInfoChanged(list.firstOrNull()?.bankBranch ?: "")
            refreshPayeeInfo()
        }
    }

    fun onChannelInfoChanged(info: String) {
        binding.channelInfoView.setInfoContext(info)
    }

    fun refreshPayeeInfo() {
        val ph = binding
        ph.payeeNameInfoView.setInfoContext(selectedConfig()?.payeeName ?: "")
        ph.payeeInfoView.setInfoContext(selectedConfig()?.payee ?: "")
        // The shortcut icon appears only when the config has a pay URL.
        ph.shortCutInfoView.isVisible = !selectedConfig()?.payUrl.isNullOrEmpty()
        ph.addressInfoView.isVisible =
            !selectedConfig()?.qrCode.isNullOrEmpty() || !selectedConfig()?.remark.isNullOrEmpty()
        ph.addressInfoView.setInfoContext(selectedConfig()?.remark ?: "")
        ph.remarkInfoView.isVisible = hasRemark()
        ph.remarkInfoView.setInfoContext(selectedConfig()?.remark ?: "")
        ph.verifiedCodeInfoView.isVisible = needVerifiedCode()
        // 8 位随机数字验证码
        noteText = ""
        // Each call makes a fresh code, for example 04718263. Leading zeros survive because the
        // digits are appended as text.
        for (i in 0 until 8) {
            noteText += (0..9).random()
        }
        ph.verifiedCodeInfoView.setInfoContext(noteText)
        ph.verifiedCodeInfoHintView.isVisible = needVerifiedCode()
        // The verification code row and the typed note input are mutually exclusive.
        ph.amountNoteInfoHintView.isVisible = !needVerifiedCode()
        ph.amountNoteInput.isVisible = !needVerifiedCode()
        val editText = ph.amountNoteInput.editText
        // Replaces any existing filters with the emoji and space filters on every refresh.
        editText.filters = arrayOf<InputFilter>(InputFilters.emojiFilter(), InputFilters.spaceFilter())
        // Hint priority is the config's pageDesc, then a cft-specific string, then the generic
        // note hint.
        val hint = if (!selectedConfig()?.pageDesc.isNullOrEmpty()) {
            selectedConfig()?.pageDesc
        } else if (selectedConfig()?.rechType == "cft") {
            getString(R.string.note_hint_cft)
        } else {
            getString(R.string.note_hint)
        }
        editText.hint = hint
        // Quick amounts and the amount hint depend on the new config. setupAmountHint also clears
        // the amount field, and resetInputErrors drops errors left from the previous config.
        buildAmounts(ph)
        setupAmountHint(ph)
        resetInputErrors()
    }

    fun bindChannelInfo(ph: FragmentPhTransferPayBinding) {
        // 显示开户支行：只有银行转账才显示
        ph.channelInfoView.isVisible = rechConfig?.rechType == "bankTransfer"
        // 支付地址：有值就显示
        ph.addressInfoView.isVisible =
            !selectedConfig()?.qrCode.isNullOrEmpty() || !selectedConfig()?.remark.isNullOrEmpty()
        // 补充信息：非银行转账且有备注时显示
        ph.remarkInfoView.isVisible = hasRemark()
        ph.remarkInfoView.setInfoContext(selectedConfig()?.remark ?: "")
    }

    fun buildAmounts(ph: FragmentPhTransferPayBinding) {
        // commonMoney is a comma-separated list, for example 100,500,1000. Empty entries such as
        // one after a trailing comma are skipped, though their display text is still computed
        // first.
        val commonMoney = selectedConfig()?.commonMoney?.split(",")
        val list = ArrayList<AmountChip>()
        // Chip type is 1 for a zero or negative rate and 2 for a positive rate.
        val type = if (discountRate() <= 0.0) 1 else 2
        commonMoney?.forEach { s: String ->
            val displayStr = when {
                discountRate() < 0.0 -> negativeAmount(s)
                else -> convertAmount(ph, s)
            }

            if (s.isNotEmpty()) {
                val entity = AmountChip(s, displayStr, type).apply {
                    isSelected = false
                }
                list.add(entity)
            }
        }
        groupAdapter.setData(list)
    }

    /**
     * Computes the bonus for a positive rate: amount times rate, capped by discountLimit unless
     * that limit is 0, rounded down. For example, 1000 at 0.05 gives 50, and with a limit of 30 it
     * gives 30. Empty or null input gives a formatted zero.
     */
    fun convertAmount(ph: FragmentPhTransferPayBinding, str: String?): String {
        if (ph.paymentInput.editText.text != null && (str?.length ?: 0) >= 1) {
            val dst = str?.toDouble()!! * discountRate()
            return if (discountLimit() != 0.0 && dst > discountLimit()) {
                discountLimit().formatAmount(roundingMode = RoundingMode.DOWN)
            } else {
                dst.formatAmount(roundingMode = RoundingMode.DOWN)
            }
        } else if ((str?.length ?: 0) < 1) {
            return "0".formatAmountText()
        }
        return ""
    }

    /**
     * Computes the fee text as the product's magnitude made negative, rounded down. A rate of
     * -0.02 on 500 gives -10, and null or empty input gives a formatted zero.
     */
    fun negativeAmount(str: String?): String {
        if (str.isNullOrEmpty()) return "0".formatAmountText()
        return (abs(discountRate() * str.toDouble()) * -1).formatAmount(roundingMode = RoundingMode.DOWN)
    }

    /**
     * Bank transfers never show the remark row. Other types show it when the selected config has a
     * remark.
     */
    fun hasRemark(): Boolean {
        return if (rechConfig?.rechType == "bankTransfer") false
        else !selectedConfig()?.remark.isNullOrEmpty()
    }

    /**
     * Looks up a color named skinAccent plus the skin style plus Select, for example
     * skinAccentDarkSelect for style Dark. Returns 0 when detached or when no such color is found.
     */
    fun skinAmount(): Int {
        val context = context
        if (context != null) {
            val color = getColorFor(context, "skinAccent" + SystemSettingsManager.getSkinStyle() + "Select")
            if (color != null) {
                return color
            }
        }
        return 0
    }

    fun setupAmountHint(ph: FragmentPhTransferPayBinding) {
        // Clears any typed amount so a value entered under the previous config does not carry
        // over.
        ph.paymentInput.editText.editableText.clear()
        val maxStr = MoneyManager.getMaxMoney(selectedConfig()).toMoneyFormat().removeTrailingZeros()
        val maxText = "$maxStr"
        val minStr = MoneyManager.getMinMoney(selectedConfig()).toMoneyFormat().removeTrailingZeros()
        val minText = "$minStr"
        // Decimal entry is enabled only when the currency uses decimals; otherwise the input type
        // is left unchanged.
        if (AppConfigManager.currencyDecimals > 0) {
            ph.paymentInput.editText.inputType = InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        // The hint joins the min and max, formatted as money with trailing zeros removed, with " -
        // " and draws them at 90% of normal size.
        val hintText = "$minText - $maxText"
        val builder = SpannableString(hintText)
        builder.setSpan(RelativeSizeSpan(0.9f), 0, hintText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ph.paymentInput.setHint(builder)
        // updateAmountHint reads the minText and maxText fields, not the local strings above.
        updateAmountHint(ph, discountRate())
    }

    fun updateAmountHint(
        ph: FragmentPhTransferPayBinding,
        num: Double,
    ) {
        // 更新提示
        ph.amountInfoHintView.apply {
            // The sign of the rate picks the message: negative shows the fee with minText,
            // positive shows the bonus with maxText, and zero hides the hint.
            when {
                num < 0 -> {
                    visibility = View.VISIBLE
                    setMessage(ph.root.context.getString(R.string.deposit_fee_hint, minText, AppConfigManager.currencySign))
                }
                num > 0 -> {
                    visibility = View.VISIBLE
                    setMessage(ph.root.context.getString(R.string.deposit_bonus_hint, maxText, AppConfigManager.currencySign))
                }
                else -> {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Fills the amount input with the tapped quick amount and marks it selected.
     */
    private class EntitySelectedListener(
        private val ph: FragmentPhTransferPayBinding,
        private val adapter: ChannelGroupAdapter,
        private val fragment: TransferPayFragment
    ) : PromotionCategoryListener {

        /**
         * The adapter passes untyped items, and each one is cast to AmountChip here.
         */
        override fun onItemSelected(item: Any) {
            onAmountSelected(item as AmountChip)
        }

        fun onAmountSelected(entity: AmountChip) {
            // Writes the chip amount without trailing zeros, marks the chip selected, then warns
            // if the discount no longer matches.
            ph.paymentInput.editText.setText(entity.amount?.removeTrailingZeros())
            adapter.setSelected(entity)
            if (!fragment.binding.depositDiscountComponent.isDiscountValid()) {
                toast(fragment.context, fragment.context?.getString(R.string.deposit_discount_unmatched))
            }
        }
    }

    /**
     * Strips special characters from the note input.
     */
    private class SpecialCharWatcher(private val ph: FragmentPhTransferPayBinding) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        }

        /**
         * Matches against the field's whole text. When anything matches, all matches are removed,
         * the result is trimmed and written back. That setText re-enters this method, which then
         * stops because nothing matches the second time.
         */
        override fun afterTextChanged(editable: Editable?) {
            val m = Pattern.compile(SPECIAL_CHARS_PATTERN).matcher(ph.amountNoteInput.editText.text)
            if (m.find()) {
                val str = m.replaceAll("").trim()
                ph.amountNoteInput.editText.setText(str)
            }
        }
    }

    /**
     * Holds the character class used by SpecialCharWatcher, so any single listed character counts
     * as a match.
     */
    companion object {
        /**
         * 备注中会被移除的特殊字符
         */
        private const val SPECIAL_CHARS_PATTERN =
            "[`_\\-\"\u2022\u221a\u03c0\u00f7\u00d7\u00b6\u2206\\\u00b0\u00a5\u20ac\u00a2\u00a3\u2122\u00ae\u00a9~!@#\$%^&*()+=|{}'\\[\\]\\\\<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\u201d\u201c\u2019\u3002\u3001\uff1f\u2022\u2460\u2461\u2462\u2463\u2464\u2465\u2466\u2467\u2468\u24ea\u2474\u2475\u2476\u2477\u2478\u2479\u247a\u247b\u247c\u2488\u2489\u248a\u248b\u248c\u248d\u248e\u248f\u2490\u2776\u2777\u2778\u2779\u277a\u277b\u277c\u277d\u277e\u3280\u3281\u3282\u3283\u3284\u3285\u3286\u3287\u3288\u3220\u3221\u3222\u3223\u3224\u3225\u3226\u3227\u3228\uff5e\uff01\uff20\uff03\uff04\uff05\uff3e\uff06\uff0a\uff08\uff09\u300a\u300b\u3008\u3009\uff1c\uff1e\u22ef\u22ef\u22ef\u00ad\uff0d\u2014\u2212\u2014\u2014\uff3f\uff1d\uff0b\uff5c\u300e\u300f\uff3c\uff0f\u300c\u300d\uff3b\uff3d\u3010\u3011\u3014\u3015\uff5b\uff5d\u2026\u3001\uff07\u2019\u2018\u201c\u201d\uff1f\u3002]"
    }
}
