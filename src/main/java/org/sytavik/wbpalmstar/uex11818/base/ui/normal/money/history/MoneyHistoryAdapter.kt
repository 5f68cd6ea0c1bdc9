/*
 * Shows a wallet history list in a RecyclerView, one row per MoneyHistoryOutput.Data record plus a
 * trailing footer row, and builds the title/content detail rows a tap hands to a listener. The
 * caller picks the page kind through updateData or setData, and that page kind decides the view
 * type, which fields a row shows, and which branch of buildDetailItems runs. Firm display names
 * are gathered once at construction and shared by conversion rows and their details. Every record
 * row rebuilds its detail list when tapped and passes it, along with the record's
 * feedbackImageUrl, to detailClickListener.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.history

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.appearance.ThemeManager
import app.common.JumpUtil
import app.common.MoneyFormatter

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MoneyManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.MoneyHistoryOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage.Companion.WalletRecordPage
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

import app.res.ColorIds
import res.IdResources
import app.res.LayoutIds
import res.StringResources

/**
 * Keeps the current page kind, the record list and the end-of-data flag as mutable state. Callers
 * must set these through updateData so that the view types and bound rows stay in step with them.
 */
class MoneyHistoryAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the last view inflated in onCreateViewHolder. It is overwritten on every creation, so
     * it never refers to a particular row.
     */
    private lateinit var layoutView: View
    /**
     * Read at bind time by getItemViewType and onBindViewHolder, and read again at tap time by
     * buildDetailItems.
     */
    private var currentPage = WalletRecordPage.RECHARGE
    /**
     * Position i < items.size maps to items[i]. The one extra position, items.size, is the footer.
     */
    private var items: MutableList<MoneyHistoryOutput.Data> = ArrayList()
    /**
     * Picks the footer message when there are records: true gives the StringResources.j9 text,
     * false gives the StringResources.Xa text.
     */
    var endReached = false
    /**
     * Maps a firm type code to its display name. Conversion rows look up firmTypeOut and
     * firmTypeIn here, and a code with no entry shows as null in the row and is left out of the
     * details.
     */
    val firmNames: MutableMap<String, String> = mutableMapOf()
    /**
     * Receives the detail rows and the feedbackImageUrl (empty when null) of a tapped record. The
     * default does nothing until setOnItemClickListener replaces it.
     */
    var detailClickListener: (List<MoneyDetailOutput>, String) -> Unit = { _, _ -> }

    init {
        // Runs after the constructor property context is set, so the getString calls in
        // loadFirmNames can use it.
        loadFirmNames()
    }

    /**
     * Turns one record into an ordered list of label/value rows for the current page kind. Most
     * rows are added only when their value text is non-empty, so missing fields drop out instead
     * of showing blank. A WITHDRAW record whose withdrawType is not one of the listed values, and
     * any page kind not matched here, return an empty list.
     */
    fun buildDetailItems(data: MoneyHistoryOutput.Data): List<MoneyDetailOutput> {
        val list = mutableListOf<MoneyDetailOutput>()
        when (currentPage) {
            WalletRecordPage.RECHARGE -> {
                //充值
                val orderNo = data.orderNo.orEmpty() //充值訂單
                // orEmpty turns a null orderNo into "", and the check then skips the row.
                if (orderNo != "") list.add(MoneyDetailOutput(context.getString(StringResources.Di), orderNo))
                //充值申請時間
                val orderTime = data.operatorTime?.let {
                    // A null operatorTime skips formatting and falls back to the
                    // StringResources.aj text, so this row is always present.
                    TimeUtil.formatDateTime(it)
                } ?: context.getString(StringResources.aj)
                if (orderTime != "") list.add(MoneyDetailOutput(context.getString(StringResources.L0), orderTime))
                //充值類型
                val rechargeType = MoneyManager.getRechType(data.rechType)
                if (rechargeType != "") list.add(MoneyDetailOutput(context.getString(StringResources.Fi), rechargeType))
                //充值金額
                val applyAmount = MoneyFormatter.format(data.rechMoney ?: 0.0)
                if (applyAmount != "") list.add(MoneyDetailOutput(context.getString(StringResources.t4), applyAmount))
                //實際金額
                val amount = MoneyFormatter.format(data.actualMoney ?: 0.0)
                // The formatted actual amount is replaced by "-" only when the text is exactly
                // "0". For example, if format(0.0) gives "0", a missing actualMoney shows as "-".
                val realAmount = amount.takeIf { it != "0" } ?: "-"
                if (realAmount != "") list.add(MoneyDetailOutput(context.getString(StringResources.h0), realAmount))
                //彩金/稽核
                val amountLabel = data.rebateMoney?.let {
                    // A positive rebate takes the StringResources.g0 label. A zero, negative or
                    // null rebate takes StringResources.M5.
                    if (it > 0) context.getString(StringResources.g0)
                    else context.getString(StringResources.M5)
                } ?: context.getString(StringResources.M5)
                // Zero and null both give "", so the row shows only for a nonzero rebate. For
                // example, 12.5 becomes "12.5" and is then passed to the String overload of
                // MoneyFormatter.format.
                val rebateMoney = data.rebateMoney?.takeIf { it != 0.0 }?.toString().orEmpty()
                if (rebateMoney != "") list.add(MoneyDetailOutput(amountLabel, MoneyFormatter.format(rebateMoney)))
                //充值狀態
                val rechargeStatus = MoneyManager.getRechargeStatus(data.status)
                if (rechargeStatus != "") list.add(MoneyDetailOutput(context.getString(StringResources.Ei), rechargeStatus))

                //充值方式
                val rechRule = if (data.rechType == "onChainPayment") data.cryptoCurrency.orEmpty()
                else MoneyManager.getRechRule(data.rechType)

                // An onlinePaymentType of "108" replaces whatever rechRule produced with the
                // StringResources.Gb text, whatever the rechType.
                val rechRuleText = if (data.onlinePaymentType == "108") {
                    context.getString(StringResources.Gb)
                } else rechRule

                if (rechRuleText != "") list.add(MoneyDetailOutput(context.getString(StringResources.re), rechRuleText))

                // The payee label depends on rechType. The on-chain label gets a full-width colon
                // appended here, while the other label is used as it is.
                val payee = if (data.rechType == "onChainPayment") {
                    context.getString(StringResources.s4) + ("：")
                } else {
                    context.getString(StringResources.h2)
                }

                val rechStaff = data.payee.orEmpty()
                if (rechStaff != "") list.add(MoneyDetailOutput(payee, rechStaff))

                // On-chain records always get the hash row, even when txHashCode is empty. The row
                // is the only one that sets contentColor and an action.
                if (data.rechType == "onChainPayment") {
                    //交易哈希，點擊開啟憑證
                    val transCode = context.getString(StringResources.Si)
                    val rechTranCode = data.txHashCode.orEmpty()
                    list.add(
                        MoneyDetailOutput(
                            "$transCode：",
                            rechTranCode,
                            contentColor = context.getColor(ColorIds.V0)
                        ) {
                            // The lambda captures this record, so running the row's action later
                            // opens that record's voucherPath through JumpUtil.openUrl.
                            JumpUtil.openUrl(context, data.voucherPath)
                        }
                    )
                }
                //充值帳號
                val acc = data.userName ?: ""
                if (acc != "") list.add(MoneyDetailOutput(context.getString(StringResources.U4), acc))
                //到帳時間
                val accountTime = TimeUtil.formatDateTime(data.rechTime)
                if (accountTime != "") list.add(MoneyDetailOutput(context.getString(StringResources.T4), accountTime))
                //备注
                val memo = data.remark.takeUnless { it.isNullOrEmpty() } ?: context.getString(StringResources.mb)
                list.add(MoneyDetailOutput(context.getString(StringResources.M0), memo))
            }

            WalletRecordPage.WITHDRAW -> {
                // The three account-based withdraw types share one row set and "CRYPTO" has its
                // own. Any other withdrawType adds nothing.
                when (data.withdrawType) {
                    "EWALLET", "BANK", "ADMIN_DEDUCT" -> {
                        //取款訂單號
                        val requestNumber = data.orderNo.orEmpty()
                        if (requestNumber != "") list.add(MoneyDetailOutput(context.getString(StringResources.Di), requestNumber))
                        //取款申請時間
                        val orderTime = TimeUtil.formatDateTime(data.applyTime)
                        if (orderTime != "") list.add(MoneyDetailOutput(context.getString(StringResources.Ag), orderTime))
                        //渠道
                        val channel = context.getString(if (data.channel == 1) StringResources.dh else StringResources.vk)
                        if (channel != "") list.add(MoneyDetailOutput(context.getString(StringResources.Fi), channel))
                        //取款金額
                        val applyAmount = MoneyFormatter.format(data.applyMoney ?: 0.0)
                        if (applyAmount != "") list.add(MoneyDetailOutput(context.getString(StringResources.h0), applyAmount))
                        //手續費
                        val fee = MoneyFormatter.format(data.fee ?: 0.0).orEmpty()
                        if (fee != "") list.add(MoneyDetailOutput(context.getString(StringResources.M5), fee))

                        val label = context.getString(StringResources.yk) // 提單人工調整金額（有需要才顯示）
                        // The deducted amount is shown negated, so 50.0 becomes
                        // MoneyFormatter.format(-50.0). Here the row appears only when deductMoney is
                        // present.
                        val amount = data.deductMoney?.let { MoneyFormatter.format(0 - it) }.orEmpty()
                        if (data.deductMoney != null && amount != "") list.add(MoneyDetailOutput(label, amount))
                        //取款狀態
                        val status = MoneyManager.getWithdrawStatus(data.checkStatus)
                        if (status != "") list.add(MoneyDetailOutput(context.getString(StringResources.Ei), status))
                        //收款銀行
                        val bankName = data.bankName.orEmpty()
                        if (bankName != "") list.add(MoneyDetailOutput(context.getString(StringResources.wk), bankName))
                        //銀行帳號
                        val bankNo = data.bankCard.orEmpty()
                        if (bankNo != "") list.add(MoneyDetailOutput(context.getString(StringResources.xk), bankNo))
                        //到帳時間
                        val accountTime = data.operatorTime?.let { TimeUtil.formatDateTime(it) }
                                ?: context.getString(StringResources.aj)
                        if (accountTime != "") list.add(MoneyDetailOutput(context.getString(StringResources.L0), accountTime))
                        //備註
                        val memo = data.reason.orEmpty() // 取款申請備註
                        if (memo.isNotEmpty()) list.add(MoneyDetailOutput(context.getString(StringResources.M0), memo))
                    }
                    "CRYPTO" -> {
                        //取款訂單號
                        val requestNumber = data.orderNo.orEmpty()
                        if (requestNumber != "") list.add(MoneyDetailOutput(context.getString(StringResources.Di), requestNumber))
                        //取款申請時間
                        val orderTime = TimeUtil.formatDateTime(data.applyTime)
                        if (orderTime != "") list.add(MoneyDetailOutput(context.getString(StringResources.Ag), orderTime))
                        //渠道
                        val channel = context.getString(if (data.channel == 1) StringResources.dh else StringResources.vk)
                        if (channel != "") list.add(MoneyDetailOutput(context.getString(StringResources.Fi), channel))
                        // Unlike the other branch, the crypto branch adds the currency, the
                        // exchange rate and the expected amount. The last two are added even when
                        // their values are missing, in which case they are formatted from 0.0 and
                        // "0.0".
                        val cryptoCurrency = data.cryptoCurrency.orEmpty()
                        if (cryptoCurrency != "") list.add(MoneyDetailOutput(context.getString(StringResources.h4), cryptoCurrency))
                        val exchangeRate = MoneyFormatter.format(data.exchangeRate ?: 0.0) // 當前匯率
                        list.add(MoneyDetailOutput(context.getString(StringResources.B5), exchangeRate))
                        val currencyNum = MoneyFormatter.format(data.currencyNum ?: "0.0") // 預計到帳
                        list.add(MoneyDetailOutput(context.getString(StringResources.pb), currencyNum))
                        //取款金額
                        val applyAmount = MoneyFormatter.format(data.applyMoney ?: 0.0)
                        if (applyAmount != "") list.add(MoneyDetailOutput(context.getString(StringResources.h0), applyAmount))
                        //手續費
                        val fee = MoneyFormatter.format(data.fee ?: 0.0)
                        if (fee != "") list.add(MoneyDetailOutput(context.getString(StringResources.M5), fee))
                        val label = context.getString(StringResources.yk) // 提單人工調整金額
                        // A null deductMoney counts as 0.0, so this row is added whenever the
                        // formatted text of 0 - 0.0 is non-empty. The account-based branch instead
                        // needs deductMoney to be present.
                        val amount = MoneyFormatter.format(0 - (data.deductMoney ?: 0.0))
                        if (amount != "") list.add(MoneyDetailOutput(label, amount))
                        //取款狀態
                        val status = MoneyManager.getWithdrawStatus(data.checkStatus)
                        if (status != "") list.add(MoneyDetailOutput(context.getString(StringResources.Ei), status))
                        //收款銀行
                        val bankName = data.bankName.orEmpty()
                        if (bankName != "") list.add(MoneyDetailOutput(context.getString(StringResources.wk), bankName))
                        //銀行帳號
                        val bankNo = data.bankCard.orEmpty()
                        if (bankNo != "") list.add(MoneyDetailOutput(context.getString(StringResources.xk), bankNo))
                        //到帳時間
                        val accountTime = data.operatorTime?.let { TimeUtil.formatDateTime(it) }
                                ?: context.getString(StringResources.aj)
                        if (accountTime != "") list.add(MoneyDetailOutput(context.getString(StringResources.L0), accountTime))
                        //備註
                        val memo = data.reason.orEmpty() // 取款申請備註
                        if (memo.isNotEmpty()) list.add(MoneyDetailOutput(context.getString(StringResources.M0), memo))
                    }
                }
            }

            WalletRecordPage.RED_PACKET -> {
                //紅包單號
                val code = data.orderNo.orEmpty()
                if (code != "") list.add(MoneyDetailOutput(context.getString(StringResources.Di), code))
                //申請時間
                val applyTime = TimeUtil.formatTimestamp(data.addTime)
                if (applyTime != "") list.add(MoneyDetailOutput(context.getString(StringResources.Ag), applyTime))
                //充值金額
                val rechMoney = MoneyFormatter.format(data.money ?: 0.0).orEmpty()
                if (rechMoney != "") list.add(MoneyDetailOutput(context.getString(StringResources.h0), rechMoney))
                //更动类型
                val type = if (data.tranType == 51) context.getString(if (ThemeManager.currentTheme() == "ph") StringResources.Dc else StringResources.ag)
                else context.getString(if (ThemeManager.currentTheme() == "ph") StringResources.zc else StringResources.E6)
                if (type != "") list.add(MoneyDetailOutput(context.getString(StringResources.Fi), type))
                //备注
                val memo = data.remark.orEmpty()
                // Red packet and conversion memo rows use the StringResources.`if` label, where
                // recharge and withdraw memos use M0.
                if (memo != "") list.add(MoneyDetailOutput(context.getString(StringResources.`if`), memo))
            }

            WalletRecordPage.REBATE -> {
                //申請時間
                val applyTime = TimeUtil.formatTimestamp(data.addTime)
                if (applyTime != "") list.add(MoneyDetailOutput(context.getString(StringResources.Ag), applyTime))
                //充值金額
                val rechMoney = MoneyFormatter.format(data.money ?: 0.0).orEmpty()
                if (rechMoney != "") list.add(MoneyDetailOutput(context.getString(StringResources.h0), rechMoney))
            }

            WalletRecordPage.CONVERSION -> {
                //转换单号
                val code = data.orderNo.orEmpty()
                if (code != "") list.add(MoneyDetailOutput(context.getString(StringResources.Di), code))
                //转出钱包
                val transferOut = firmNames[data.firmTypeOut].orEmpty()
                if (transferOut != "") list.add(MoneyDetailOutput(context.getString(StringResources.Mi), transferOut))
                //转入钱包
                val transferIn = firmNames[data.firmTypeIn].orEmpty()
                if (transferIn != "") list.add(MoneyDetailOutput(context.getString(StringResources.Ji), transferIn))
                //申请时间
                val applyTime = TimeUtil.formatDateTime(data.addTime)
                if (applyTime != "") list.add(MoneyDetailOutput(context.getString(StringResources.Ag), applyTime))
                //转换金额
                val convertAmount = MoneyFormatter.format(data.money ?: 0.0)
                if (convertAmount != "") list.add(MoneyDetailOutput(context.getString(StringResources.a4), convertAmount))
                //转换状态
                val convertStatus = when (data.status) {
                    1 -> context.getString(StringResources.Dg)
                    2 -> context.getString(StringResources.Xg)
                    3, 5 -> context.getString(StringResources.G5)
                    else -> ""
                }
                if (convertStatus != "") list.add(MoneyDetailOutput(context.getString(StringResources.Z4), convertStatus))
                //备注
                val memo = data.remark.orEmpty()
                if (memo != "") list.add(MoneyDetailOutput(context.getString(StringResources.`if`), memo))
            }
        }
        return list
    }

    /**
     * Seeds the "CG" entry first, then adds one entry per game firm. A firm whose firmType is also
     * "CG" overwrites the seeded name, because later writes win.
     */
    private fun loadFirmNames() {
        //三方金流
        firmNames["CG"] = context.getString(StringResources.Rc)
        val gameData = GameConfigManager.getThirdGameData()
        // return@forEach skips only an entry with a null firmType and goes on to the next. A null
        // firmShowName is stored as "".
        gameData?.gameFirmMap?.entries?.forEach { firmNames[it.value.firmType ?: return@forEach] = it.value.firmShowName.orEmpty() }
    }

    /**
     * Binds a holder by its runtime class, not by viewType. Any exception thrown while binding,
     * such as an index outside items, is printed and swallowed, which can leave the holder partly
     * bound.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        try {
            // Read once per bind and appended after a space. For example, format(100.0) + " " +
            // currency gives the amount text with the currency code after it.
            val currency = AppConfigManager.getCurrency()
            when (viewHolder) {
                is ItemViewHolder -> {
                    val item = items[position]
                    when (currentPage) {
                        WalletRecordPage.RECHARGE -> {
                            viewHolder.tvTime.text =
                                    TimeUtil.formatDateTime(item.operatorTime ?: item.rechTime)
                            viewHolder.tvAmount.text =
                                    MoneyFormatter.format(item.rechMoney ?: 0.0) + " " + currency
                            viewHolder.tvStatus.text = MoneyManager.getRechargeStatus(item.status)
                            viewHolder.tvType.text = MoneyManager.getRechType(item.rechType)
                            // A click listener is set on every bind, replacing the one from the
                            // holder's previous record, so a recycled row never opens the wrong
                            // record's details.
                            viewHolder.container.setOnClickListener {
                                val items = buildDetailItems(item)
                                detailClickListener(items, item.feedbackImageUrl.orEmpty())
                            }
                        }

                        WalletRecordPage.WITHDRAW -> {
                            viewHolder.tvTime.text = TimeUtil.formatDateTime(item.applyTime)
                            viewHolder.tvType.text =
                                    MoneyFormatter.format(item.applyMoney ?: 0.0) + " " + currency
                            viewHolder.tvStatus.text = MoneyManager.getWithdrawStatus(item.checkStatus)
                            viewHolder.container.setOnClickListener {
                                val items = buildDetailItems(item)
                                detailClickListener(items, item.feedbackImageUrl.orEmpty())
                            }
                        }

                        WalletRecordPage.RED_PACKET -> {
                            viewHolder.tvTime.text = TimeUtil.formatTimestamp(item.addTime)
                            viewHolder.tvType.text =
                                    MoneyFormatter.format(item.money ?: 0.0) + " " + currency
                            // Any tranType other than 51, null included, takes the first branch,
                            // mirroring the detail mapping in buildDetailItems.
                            if (item.tranType != 51) {
                                viewHolder.tvStatus.setText(if (ThemeManager.currentTheme() == "ph") StringResources.zc else StringResources.E6)
                            } else {
                                viewHolder.tvStatus.setText(if (ThemeManager.currentTheme() == "ph") StringResources.Dc else StringResources.ag)
                            }
                            viewHolder.container.setOnClickListener {
                                val items = buildDetailItems(item)
                                detailClickListener(items, item.feedbackImageUrl.orEmpty())
                            }
                        }

                        WalletRecordPage.REBATE -> {
                            viewHolder.tvTime.text = TimeUtil.formatDateTime(item.addTime)
                            viewHolder.tvType.text =
                                    MoneyFormatter.format(item.money ?: 0.0) + " " + currency
                            // A missing money value counts as 0.0 and so takes the
                            // StringResources.ne text, as do positive amounts. Only negative
                            // amounts take bg.
                            if ((item.money ?: 0.0) >= 0.0) {
                                viewHolder.tvStatus.setText(StringResources.ne)
                            } else {
                                viewHolder.tvStatus.setText(StringResources.bg)
                            }
                            viewHolder.container.setOnClickListener {
                                val items = buildDetailItems(item)
                                detailClickListener(items, item.feedbackImageUrl.orEmpty())
                            }
                        }

                        else -> Log.e("MoneyHistoryAdapter", "date error")
                    }
                }

                is ConversionViewHolder -> {
                    val item = items[position]
                    viewHolder.tvTime.text = TimeUtil.formatDateTime(item.addTime)
                    viewHolder.tvAmount.text =
                            MoneyFormatter.format(item.money ?: 0.0) + " " + currency
                    // A firm code with no entry sets null, which clears the text left over from a
                    // recycled row.
                    viewHolder.tvFirmOut.text = firmNames[item.firmTypeOut]
                    viewHolder.tvFirmIn.text = firmNames[item.firmTypeIn]
                    when (item.status) {
                        1 -> viewHolder.tvStatus.setText(StringResources.Dg)
                        2 -> viewHolder.tvStatus.setText(StringResources.Xg)
                        3 -> viewHolder.tvStatus.setText(StringResources.G5)
                        5 -> viewHolder.tvStatus.setText(StringResources.G5)
                        else -> viewHolder.tvStatus.text = null
                    }
                    viewHolder.container.setOnClickListener {
                        val items = buildDetailItems(item)
                        detailClickListener(items, item.feedbackImageUrl.orEmpty())
                    }
                }

                is FooterViewHolder -> {
                    // With records present, the icon hides and endReached picks the message. With
                    // no records, the footer is the only row and shows the icon with the
                    // StringResources.Ta text.
                    if (items.size > 0) {
                        viewHolder.icon.visibility = View.GONE
                        if (endReached) {
                            viewHolder.tvMessage.setText(ThemeManager.context.getString(StringResources.j9))
                        } else {
                            viewHolder.tvMessage.text = context.getString(StringResources.Xa)
                        }
                    } else {
                        viewHolder.icon.visibility = View.VISIBLE
                        viewHolder.tvMessage.text = context.getString(StringResources.Ta)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The last position is always the footer, and every other position takes the page's record
     * type. For example, with 3 conversion records, positions 0–2 are CONVERSION_VIEW and position
     * 3 is FOOTER_VIEW.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == items.size -> Type.FOOTER_VIEW.ordinal
            currentPage == WalletRecordPage.CONVERSION -> Type.CONVERSION_VIEW.ordinal
            else -> Type.ITEM.ordinal
        }
    }

    /**
     * Any viewType other than the ITEM or CONVERSION_VIEW ordinals inflates the footer layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == Type.ITEM.ordinal) {
            layoutView = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.I2, viewGroup, false)
            return ItemViewHolder(layoutView)
        }
        if (viewType == Type.CONVERSION_VIEW.ordinal) {
            layoutView = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.H2, viewGroup, false)
            return ConversionViewHolder(layoutView)
        }
        layoutView = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.K2, viewGroup, false)
        return FooterViewHolder(layoutView)
    }

    /**
     * The +1 is the footer. An empty list still yields one row, which is how the empty-state
     * message appears.
     */
    override fun getItemCount(): Int = items.size + 1

    /**
     * Looks up its views once when the holder is created. The layout must contain every id listed,
     * or the non-null properties fail while the holder is being built.
     */
    internal class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: View = itemView.findViewById(IdResources.dy)
        val tvTime: TextView = itemView.findViewById(IdResources.HW)
        val tvStatus: TextView = itemView.findViewById(IdResources.WV)
        val tvAmount: TextView = itemView.findViewById(IdResources.dQ)
        val tvType: TextView = itemView.findViewById(IdResources.eQ)
        val tvFee: TextView = itemView.findViewById(IdResources.U1)
        val divider: View = itemView.findViewById(IdResources.V30)
    }

    /**
     * Uses the same container, time and status ids as ItemViewHolder, but within the conversion
     * layout, which also needs the amount and both firm ids.
     */
    internal class ConversionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: View = itemView.findViewById(IdResources.dy)
        val tvTime: TextView = itemView.findViewById(IdResources.HW)
        val tvAmount: TextView = itemView.findViewById(IdResources.AR)
        val tvFirmOut: TextView = itemView.findViewById(IdResources.AX)
        val tvFirmIn: TextView = itemView.findViewById(IdResources.zX)
        val tvStatus: TextView = itemView.findViewById(IdResources.WV)
    }

    /**
     * Holds only the icon and message that onBindViewHolder toggles between the empty state and
     * the end-of-list state.
     */
    internal class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(IdResources.Am)
        val tvMessage: TextView = itemView.findViewById(IdResources.UO)
    }

    /**
     * Replaces the page kind, the end flag and the list in one step. Because the page kind can
     * change every view type, the whole data set is marked changed. The list is stored by
     * reference, and null becomes a new empty list.
     */
    fun updateData(list: MutableList<MoneyHistoryOutput.Data>?, endReached: Boolean, currentPage: WalletRecordPage) {
        this.currentPage = currentPage
        this.endReached = endReached
        // Later changes the caller makes to this same list reach the screen only when rows are
        // bound again.
        this.items = list ?: mutableListOf()
        notifyDataSetChanged()
    }

    /** [updateData] for the records screen (a read-only page of rows). */
    fun setData(list: List<MoneyHistoryOutput.Data>?, endReached: Boolean, currentPage: WalletRecordPage) =
        updateData(list?.toMutableList(), endReached, currentPage)

    /** Who gets a tapped record's detail rows and receipt image URL. */
    fun setOnItemClickListener(listener: (List<MoneyDetailOutput>, String) -> Unit) {
        // Replaces the no-op default, and applies to rows clicked after this call, because each
        // click reads the field at that moment.
        detailClickListener = listener
    }

    /**
     * Holds one label/value detail row. contentColor is -1 unless a color is given, and action
     * does nothing unless a lambda is given. Only the on-chain hash row in buildDetailItems sets
     * either one.
     */
    data class MoneyDetailOutput(
        var title: String,
        var content: String,
        var contentColor: Int = -1,
        var action: () -> Unit = {}
    )

    /**
     * The ordinals serve as RecyclerView view types (ITEM 0, FOOTER_VIEW 1, CONVERSION_VIEW 2).
     * getItemViewType and onCreateViewHolder both compare by ordinal, so reordering the constants
     * keeps them consistent with each other.
     */
    enum class Type {
        ITEM,
        FOOTER_VIEW,
        CONVERSION_VIEW
    }

    companion object
}
