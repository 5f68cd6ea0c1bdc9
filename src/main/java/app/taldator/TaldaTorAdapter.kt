/*
 * Feeds a RecyclerView with bet record cards in three row kinds: full expandable cards, compact
 * cards, and one trailing footer row. The host fills the list through setData, appendRecords or
 * clearRecords, and each of these also resets the two flags that decide whether the footer appears
 * and which text it shows. Each view holder styles its views once when it is created, and bind
 * then fills in one record's content. Expansion is shared through selectedOrderId: a toggle tap
 * stores the order id, and updateSelection sends Boolean payloads so only the matching card stays
 * open. Copy icons put the order id on the clipboard.
 */
package app.taldator

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import extensions.getResourceId
import fx.ResourceUtils.getStringResource as getStringByName
import ext.loadImage
import ext.setMargins
import ext.setSize
import fx.setSkinKey
import drawable.ColorBallDrawable
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.roundToInt
import kq.amountColorName
import kq.cardBackgroundColor
import kq.currencyColorName
import kq.dividerColor
import kq.footerTextColor
import kq.labelTextColor
import kq.orderIdBackgroundColor
import kq.orderIdTextColor
import kq.primaryColor
import kq.titleTextColor
import kq.valueTextColor
import kq.zeroAmountColorName
import display.density
import or.setFontWeight
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addColon
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.bet_record.data.TaldaTorCardData
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import app.appearance.ThemeManager
import app.common.formatMoney
import app.common.showToast
import app.common.trackClick
import res.AppDrawables
import app.res.LayoutIds
import res.StringResources
import vw.formatPlayName
import vw.isSpecialGame
import vw.isWingoGame
import vw.resolveBetInfo
import com.fuzh.vnsx3.vnsxv3.databinding.ItemTaldaTorBinding
import com.fuzh.vnsx3.vnsxv3.databinding.ItemTaldaTorCompactBinding
import com.fuzh.vnsx3.vnsxv3.databinding.ItemFooterBinding

// dp 转 px（取整，0~1 之间按 1 处理）
private fun dpToPx(value: Float): Int {
    // The result is scaled by the screen density from display.density, so 12dp at density 3.0
    // gives 36px.
    val px = value * density()
    // A positive value below one pixel is raised to 1 so thin dividers never round away to
    // nothing. For example, 0.5dp at density 1.5 gives 0.75px, which becomes 1. Zero or negative
    // values are only rounded.
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}

// dp 转 px（浮点）
private fun dpToPxF(value: Float): Float = value * density()

/**
 * onOpenInfoClick is invoked after every expand or collapse tap on a full card, whichever way the
 * card toggled.
 */
class TaldaTorAdapter(val onOpenInfoClick: () -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Backs every record row; the footer is not stored here and sits at index records.size when
    // shown.
    private val records = mutableListOf<TaldaTorCardData>()
    // Order id of the full card whose details are open. bind compares each record against it, so
    // an expanded card stays expanded when it scrolls out and is rebound.
    private var selectedOrderId: String? = null
    // Despite its name, this flag only decides whether the footer row is added; getItemCount and
    // getItemViewType both depend on it.
    private var hasMore = false
    // Chooses the footer text: true shows the no-data message, false shows the no-more-data
    // message.
    private var isEmptyResult = false

    // Replaces the whole list and forgets any expanded card. The footer appears only when the page
    // holds other than 30 entries: a 30-item page adds no footer, while a 12-item page puts the
    // footer at position 12.
    fun setData(list: List<TaldaTorCardData>) {
        selectedOrderId = null
        records.clear()
        records.addAll(list)
        hasMore = list.size != 30
        isEmptyResult = false
        notifyDataSetChanged()
    }

    // Adds one more page without touching selectedOrderId, so an expanded card stays open. The
    // footer rule is the same as in setData, judged on this page's size alone.
    fun appendRecords(list: List<TaldaTorCardData>) {
        records.addAll(list)
        hasMore = list.size != 30
        isEmptyResult = false   // <--- 确保结果不是空
        notifyDataSetChanged()
    }

    // Leaves an empty list with hasMore forced true, so getItemCount returns 1 and the only row is
    // the footer showing the no-data text.
    fun clearRecords() {
        records.clear()
        hasMore = true
        isEmptyResult = true // <--- 空结果（检索无结果）
        notifyDataSetChanged()
    }

    // One extra row for the footer when hasMore is set; for example, 12 records plus the footer
    // gives 13.
    override fun getItemCount(): Int = records.size + if (hasMore) 1 else 0

    // Type 3 is kept for the footer row. Record rows use their own type, with null read as 0.
    // onCreateViewHolder turns 2 into a compact card and every other value into a full card.
    override fun getItemViewType(position: Int): Int =
        if (hasMore && position == records.size) 3
        else records[position].type ?: 0

    // The view type from getItemViewType picks the binding to inflate. Inflating with attachToRoot
    // false leaves attaching to RecyclerView, as it expects.
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> CompactBetViewHolder(
                ItemTaldaTorCompactBinding.inflate(
                    LayoutInflater.from(viewGroup.context),
                    viewGroup,
                    false,
                ),
            )
            3 -> FooterViewHolder(
                ItemFooterBinding.inflate(
                    LayoutInflater.from(viewGroup.context),
                    viewGroup,
                    false,
                ),
            )
            else -> TaldaTorViewHolder(
                ItemTaldaTorBinding.inflate(
                    LayoutInflater.from(viewGroup.context),
                    viewGroup,
                    false,
                ),
            )
        }
    }

    // Full binds go to each holder's bind; this path is also taken whenever the payload list is
    // empty.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TaldaTorViewHolder -> holder.bind(position)
            is CompactBetViewHolder -> holder.bind(position)
            is FooterViewHolder -> holder.bind(position)
        }
    }

    // A partial bind is used when updateSelection calls notifyItemChanged with a Boolean payload.
    // Only the details visibility of a full card changes, so the rest of the card is not rebound.
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        // Only the newest payload counts when several were merged before this bind. It is cast to
        // Boolean because updateSelection is the only sender of payloads shown here.
        val isSelected = payloads.last() as Boolean
        when (holder) {
            is TaldaTorViewHolder -> holder.setDetailsVisible(isSelected, position)
            is CompactBetViewHolder -> Unit
            is FooterViewHolder -> Unit
        }
    }

    // Puts the text on the system clipboard with a null label, then shows the copy-success toast
    // using the given view's context.
    private fun copyToClipboard(view: TextView, text: String) {
        val clipboard = view.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        clipboard?.setPrimaryClip(ClipData.newPlainText(null, text))
        showToast(
            view.context,
            view.context?.getString(StringResources.copySuccess),
            AppDrawables.copyToastIcon,
            LayoutIds.toastLayout,
        )
    }

    // Builds currency and amount as one line with a space between them, each part in its own
    // color. The colors are looked up by resource name through getResourceId under the "color"
    // type, so a name must match a color resource.
    private fun setColoredText(
        tv: TextView,
        currency: String?,
        currencyRes: String?,
        amount: String?,
        amountRes: String?,
    ) {
        val spannable = SpannableStringBuilder()

        // Each part gets one span over its whole length with flags 0, so the two colors stay apart
        // after the parts are joined.
        val currencySpan = SpannableStringBuilder(currency.toString())
        currencySpan.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(tv.context, getResourceId(tv.context, "color", currencyRes.orEmpty()))),
            0,
            currencySpan.length,
            0,
        )
        spannable.append(currencySpan)

        spannable.append(" ")

        val amountSpan = SpannableStringBuilder(amount.toString())
        amountSpan.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(tv.context, getResourceId(tv.context, "color", amountRes.orEmpty()))),
            0,
            amountSpan.length,
            0,
        )
        spannable.append(amountSpan)

        tv.text = spannable
    }

    // The full bet record card. It has a collapsible detail group, a valid-bet group shown only
    // for type 1, and a play description section whose layout depends on the game.
    inner class TaldaTorViewHolder(val binding: ItemTaldaTorBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs once per created holder, so sizes, fonts and theme colors are fixed here while bind
         * only sets content. Any value changed per record in bind must be reset in bind as well,
         * because holders are reused.
         */
        init {
            // 使用动态主题色来设置背景
            val gradientDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dpToPxF(8f)
                setColor(cardBackgroundColor()) // 使用动态背景色
            }
            binding.root.background = gradientDrawable

            // 设置展开按钮大小
            binding.ivDetailInfoBtn.setSize(dpToPx(28f), dpToPx(28f))
            binding.ivDetailInfoBtn.setMargins(top = dpToPx(8f), end = dpToPx(4f))
            binding.ivDetailInfoBtn.setPadding(
                dpToPx(8f),
                dpToPx(8f),
                dpToPx(8f),
                dpToPx(8f),
            )

            // Play name 样式
            binding.tvPlayName.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 400) // Regular 字重
                setTextColor(titleTextColor())
            }

            // Period 样式
            binding.tvIssueNo.apply {
                setMargins(start = dpToPx(16f), top = dpToPx(12f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(14f))
                setFontWeight(this, 600) // SemiBold 字重
                setTextColor(primaryColor())  // 使用 primary 颜色（动态主题色）
            }

            // Order ID Text - 背景色、圆角在 bind 中设置
            binding.tvOrderId.apply {
                setMargins(start = dpToPx(12f), top = dpToPx(8f))
                setPadding(dpToPx(8f), dpToPx(6f), dpToPx(24f), dpToPx(6f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 500) // Medium 字重
            }

            // Copy Icon - 24x24
            binding.ivCopy.setSize(dpToPx(24f), dpToPx(24f))
            binding.ivCopy.setMargins(end = dpToPx(2f))
            binding.ivCopy.setPadding(
                dpToPx(6f), dpToPx(6f),
                dpToPx(6f), dpToPx(6f),
            )

            // Bet Amount Label
            binding.tvBetAmountLabel.apply {
                setMargins(start = dpToPx(16f), top = dpToPx(12f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 400) // Regular 字重
                setTextColor(labelTextColor())
            }

            // Bet Amount Value
            binding.tvBetAmount.apply {
                setMargins(start = dpToPx(16f), top = dpToPx(4f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 500) // Medium 字重
                setTextColor(valueTextColor())
            }

            // Win/Rebate Amount Label
            binding.tvRewardMoneyLabel.apply {
                setMargins(top = dpToPx(12f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 400) // Regular 字重
                setTextColor(labelTextColor())
            }

            // Win/Rebate Amount Value
            binding.tvRewardMoneyAmount.apply {
                setMargins(top = dpToPx(4f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 500) // Medium 字重
                setTextColor(valueTextColor())
            }

            // Divider
            binding.viewDivider.setSize(height = dpToPx(1f))
            binding.viewDivider.setMargins(
                start = dpToPx(16f),
                top = dpToPx(12f),
                end = dpToPx(16f),
            )
            binding.viewDivider.setBackgroundColor(dividerColor())

            // Play Rule Label
            binding.tvPlayRuleLabel.apply {
                setMargins(start = dpToPx(16f), top = dpToPx(12f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 400)
                setTextColor(labelTextColor())
            }

            // Play Rule Value
            binding.tvPlayRule.apply {
                setMargins(start = dpToPx(16f), top = dpToPx(4f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 500) // Medium 字重
                setTextColor(valueTextColor())
            }

            // Valid Bet Amount Label
            binding.tvValidBetAmountLabel.apply {
                setMargins(top = dpToPx(12f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 400) // Regular 字重
                setTextColor(labelTextColor())
            }

            // Valid Bet Amount Value
            binding.tvValidBetAmount.apply {
                setMargins(top = dpToPx(4f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 500) // Medium 字重
                setTextColor(valueTextColor())
            }

            // Bet Info Label
            binding.tvBetInfoLabel.apply {
                setMargins(start = dpToPx(16f), top = dpToPx(12f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 400) // Regular 字重
                setTextColor(labelTextColor())
            }

            // Bet Info Value
            binding.tvBetInfo.apply {
                setMargins(start = dpToPx(16f), top = dpToPx(4f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 500) // Medium 字重
                setTextColor(valueTextColor())
            }

            // Bet Time Label
            binding.tvBetTimeLabel.apply {
                setMargins(top = dpToPx(12f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 400) // Regular 字重
                setTextColor(labelTextColor())
            }

            // Bet Time Value
            binding.tvBetTime.apply {
                setMargins(top = dpToPx(4f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 500) // Medium 字重
                setTextColor(valueTextColor())
            }

            // Bottom Spacing
            binding.viewBottomSpace.setSize(height = dpToPx(16f))
        }

        /**
         * Fills the card from records[position]. The order of steps matters: setDetailsVisible
         * runs before the type-specific branch, so a type 1 card's valid-bet group can follow the
         * detail group's visibility that was just applied.
         */
        fun bind(position: Int) {
            val data = records[position]
            val context = binding.root.context

            // Labels
            binding.tvBetAmountLabel.text = context.getString(StringResources.betAmountLabel).addColon()
            binding.tvPlayRuleLabel.text = context.getString(StringResources.playRuleLabel).addColon()
            binding.tvValidBetAmountLabel.text = context.getString(StringResources.validBetAmountLabel).addColon()
            binding.tvBetInfoLabel.text = context.getString(StringResources.betInfoLabel).addColon()
            binding.tvBetTimeLabel.text = context.getString(StringResources.betTimeLabel).addColon()

            // Top Section
            binding.tvIssueNo.text = data.issueNo // Period (large text)

            binding.tvPlayName.text = data.playName
            binding.tvOrderId.apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = dpToPxF(4f)
                    setColor(orderIdBackgroundColor())
                }
                setTextColor(orderIdTextColor())
                text = data.orderId // Order ID
            }
            // The currency sign from AppConfigManager comes first, then the formatted amount with
            // a space between them. The reward amounts below format with RoundingMode.DOWN, but
            // this one uses the formatMoney default.
            binding.tvBetAmount.text =
                "${AppConfigManager.currencySign} ${data.betAmount.formatMoney()}" // Bet Amount

            // Toggle button icon based on expand/collapse state
            val iconName = if (binding.groupDetailInfo.visibility == View.VISIBLE) {
                "ic_bet_record_detail_close"
            } else {
                "ic_bet_record_detail_open"
            }
            // The icon is picked from the visibility the reused view had before this bind;
            // setDetailsVisible reloads it a few steps later to match the current record.
            binding.ivDetailInfoBtn.loadImage(
                OnlineResourceManager.staticTaldaTor(iconName.addSkinColorSuffixWithNoFilter()),
            )

            // Toggle button
            binding.ivDetailInfoBtn.setOnClickListener { view ->
                onToggleDetails(this@TaldaTorAdapter, data, binding, this@TaldaTorViewHolder, position, view)
            }

            // Apply selection state
            setDetailsVisible(selectedOrderId == data.orderId, position)

            // Win/Rebate Info based on type
            when (data.type) {
                // A rebate record shows its rebate in the reward slot. A zero or null amount gets
                // the zero color name; any other value gets amountColorName of whether it is
                // positive, so -3.5 passes false. This type has no valid-bet row, so that group is
                // hidden.
                0 -> { // Rebate
                    binding.tvRewardMoneyAmount.apply {
                        setColoredText(
                            this,
                            "${AppConfigManager.currencySign}",
                            currencyColorName(),
                            "${data.rebateAmount.formatMoney(roundingMode = RoundingMode.DOWN)}",
                            if ((data.rebateAmount ?: 0.0) == 0.0) {
                                zeroAmountColorName()
                            } else {
                                amountColorName((data.rebateAmount ?: 0.0) > 0.0)
                            },
                        )
                    }
                    binding.tvRewardMoneyLabel.text =
                        context.getString(StringResources.rebateAmountLabel).addColon() // Rebate amount
                    binding.groupDetailValidBetAmountInfo.visibility = View.GONE
                }
                // A normal bet shows the win amount, colored by the same zero, positive or
                // negative rule as a rebate, and fills the valid-bet row. The row's visibility
                // follows the detail group, which was already set for this record above.
                1 -> { // Normal bet
                    binding.tvRewardMoneyAmount.apply {
                        setColoredText(
                            this,
                            "${AppConfigManager.currencySign}",
                            currencyColorName(),
                            "${data.winAmount.formatMoney(roundingMode = RoundingMode.DOWN)}",
                            if ((data.winAmount ?: 0.0) == 0.0) {
                                zeroAmountColorName()
                            } else {
                                amountColorName((data.winAmount ?: 0.0) > 0.0)
                            },
                        )
                    }
                    binding.tvRewardMoneyLabel.text =
                        context.getString(StringResources.winAmountLabel).addColon() // Win amount
                    binding.tvValidBetAmount.text =
                        "${AppConfigManager.currencySign} ${data.validBetAmount.formatMoney()}" // Valid Bet Amount
                    // Records of any type other than 0 or 1 skip both branches and keep whatever
                    // label and amounts the reused holder last showed.
                    binding.groupDetailValidBetAmountInfo.visibility =
                        if (binding.groupDetailInfo.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                }
            }

            // Play Content
            val tvPlay = binding.tvPlayRule
            // bindPlayDescription fills both the play rule view and the bet info view, and changes
            // the bet info view's size, gravity and background depending on the game kind.
            val tvBetInfo = binding.tvBetInfo
            data.bindPlayDescription(tvPlay, tvBetInfo)

            // Bet time (format depends on the current language)
            val createTime = data.createTime?.toLong() ?: 0L
            // The date pattern depends on the value of ThemeManager.currentTheme(). Any value not
            // matched by the listed cases falls to the day-first pattern with seconds. A null
            // createTime becomes 0L before formatting.
            val skinLanguage = ThemeManager.currentTheme()
            val timeFormatter = when (skinLanguage) {
                "" -> {
                    "yyyy-MM-dd HH:mm"
                }

                "" -> {
                    "yyyy-MM-dd HH:mm:ss"
                }

                else -> {
                    "dd-MM-yyyy HH:mm:ss"
                }
            }
            // TimeUtil.formatTime receives the epoch value and the pattern chosen above.
            binding.tvBetTime.text = TimeUtil.formatTime(createTime, timeFormatter)

            // Copy Icon
            binding.ivCopy.loadImage(
                OnlineResourceManager.staticTaldaTor("ic_bet_record_copy".addSkinColorSuffixWithNoFilter()),
            )
            // The overload of onCopyClick is picked by the binding's type; this one takes
            // ItemTaldaTorBinding.
            binding.ivCopy.setOnClickListener { view -> onCopyClick(this@TaldaTorAdapter, binding, data, view) }
        }

        /**
         * Shows or hides the detail group and swaps the toggle icon between the close and open
         * images. The valid-bet group is changed only for type 1 records, because type 0 always
         * keeps it hidden. Both bind and the payload path of onBindViewHolder call this with the
         * row's position.
         */
        fun setDetailsVisible(visible: Boolean, position: Int) {
            binding.groupDetailInfo.visibility = if (visible) View.VISIBLE else View.GONE
            // position must still index records; a payload bind for a row that is gone would fail
            // here.
            if (records[position].type == 1) {
                binding.groupDetailValidBetAmountInfo.visibility = if (visible) View.VISIBLE else View.GONE
            }
            binding.ivDetailInfoBtn.loadImage(
                OnlineResourceManager.staticTaldaTor(
                    (if (visible) "ic_bet_record_detail_close" else "ic_bet_record_detail_open")
                        .addSkinColorSuffixWithNoFilter(),
                ),
            )
        }

        /**
         * 格式化玩法名称和投注信息
         */
        fun TaldaTorCardData.bindPlayDescription(tvPlay: TextView, tvBetInfo: TextView) {
            // The three branches below choose the game kind by gameId: special games, Wingo games,
            // and all others through resolveBetInfo. A null gameId is passed on as null to both
            // checks.
            val data = this
            var title = ""
            // A row that showed a Wingo ball (fixed size, centred) gets the layout's size and gravity back,
            // and a record without bet info shows none instead of the previous record's.
            tvBetInfo.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            tvBetInfo.gravity = Gravity.START or Gravity.TOP
            tvBetInfo.text = ""
            tvBetInfo.background = null

            // Special games translate the play type, result code and bet info code with the
            // category code of the game's config. A missing game config gives a null category
            // code.
            if (isSpecialGame(data.gameId?.toLong())) {
                val gameCode = GameConfigManager.getGameCodeByGameId(data.gameId?.toLong())
                val gameData = GameConfigManager.getGameDataByCode(gameCode)
                val cateCode = gameData?.cateCode
                val playTypeText = GameConfigManager.getTransFormStringFromApi(data.playType ?: "", cateCode)
                val numberText = GameConfigManager.getTransFormStringFromApi(data.resultCode ?: "", cateCode)
                val betInfoTxt = GameConfigManager.getTransFormStringFromApi(data.betInfoCode ?: "", cateCode)
                title = data.gameName + " - " + data.gameSubName
                tvPlay.text = data.gameName.toString()
                // When the bet info translates to an empty string, the play line instead shows
                // "<play type> - <result>", for example "Big - 7", and the bet info view stays
                // blank from the reset.
                if (betInfoTxt.isEmpty()) {
                    tvPlay.text = "$playTypeText - $numberText"
                } else {
                    val orderBetDescribe = GameConfigManager.getSpecialGameBetInfoTranslation(
                        betInfoTxt,
                        data.playType
                    )
                    tvBetInfo.background = null
                    tvBetInfo.setMargins(start = dpToPx(16f), top = dpToPx(4f))
                    tvBetInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                    setFontWeight(tvBetInfo, 500)
                    tvBetInfo.setTextColor(valueTextColor())
                    tvBetInfo.text =
                        orderBetDescribe
                }
            } else if (isWingoGame(data.gameId?.toLong())) {
                // Wingo rows show a fixed 18dp square holding a bold 10dp label centred on a
                // colored background. The reset at the top of this method undoes this for the next
                // record bound into the holder.
                tvPlay.text =
                    formatPlayName(data.betDesc, data.playType ?: "")
                tvBetInfo.setSize(dpToPx(18f), dpToPx(18f))
                setFontWeight(tvBetInfo, 700)
                tvBetInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(10f))
                tvBetInfo.gravity = Gravity.CENTER

                // A numeric result is drawn as a numbered ball; anything else, including null, is
                // treated as a color result.
                val number = data.resultCode?.toIntOrNull()
                if (number == null) {
                    tvBetInfo.setTextColor(Color.WHITE)
                    // The label comes from a string resource whose name is built from the trimmed,
                    // lowercased result code, so "Red " looks up wingo_game_bet_result_red.
                    tvBetInfo.text = getStringByName(
                        tvBetInfo.context,
                        "wingo_game_bet_result_${
                            data.resultCode?.trim()?.lowercase(Locale.ROOT)
                        }"
                    )
                    val drawable = GradientDrawable().apply { shape = GradientDrawable.OVAL }
                    // The match is case-insensitive. A code other than the three listed leaves the
                    // oval with no fill color set.
                    when (data.resultCode?.uppercase(Locale.ROOT)) {
                        "GREEN" -> drawable.setColor(Color.parseColor("#3CC878"))
                        "VIOLET" -> drawable.setColor(Color.parseColor("#7864FF"))
                        "RED" -> drawable.setColor(Color.parseColor("#FF5050"))
                    }
                    tvBetInfo.background = drawable
                } else {
                    // Numbered balls use a fixed dark text color in place of the white used for
                    // color results.
                    tvBetInfo.setTextColor(Color.parseColor("#29324D"))
                    tvBetInfo.text = number.toString()
                    // Each ColorBallDrawable gets two colors and a border of 1.5dp in pixels. 0
                    // and 5 get two different colors. Other numbers take one color by parity, and
                    // an even number shares its color with the RED result and an odd number with
                    // GREEN.
                    val drawable = when (number) {
                        0 -> ColorBallDrawable(
                            Color.parseColor("#FF5050"),
                            Color.parseColor("#7864FF"),
                            (density() * 1.5).toFloat() // 边框宽度（px）
                        )

                        5 -> ColorBallDrawable(
                            Color.parseColor("#3CC878"),
                            Color.parseColor("#7864FF"),
                            (density() * 1.5).toFloat()
                        )

                        else -> when {
                            // Kotlin's % keeps the sign of the dividend, so a negative odd number
                            // gives -1, matches neither case, and leaves the ball with no
                            // background.
                            number % 2 == 0 -> {
                                // 偶数
                                ColorBallDrawable(
                                    Color.parseColor("#FF5050"),
                                    Color.parseColor("#FF5050"),
                                    (density() * 1.5).toFloat()
                                )
                            }

                            number % 2 == 1 -> {
                                // 奇数
                                ColorBallDrawable(
                                    Color.parseColor("#3CC878"),
                                    Color.parseColor("#3CC878"),
                                    (density() * 1.5).toFloat()
                                )
                            }

                            else -> null
                        }
                    }
                    tvBetInfo.background = drawable
                }
            } else {
                // 其他游戏使用 bet_info_code 格式化
                val betDesc = data.betDesc ?: ""
                // Missing fields become empty strings before resolveBetInfo, which returns the
                // game name and bet info name through the callback.
                val playType = data.playType ?: ""
                val resultCode = data.resultCode ?: ""
                val betInfoCode = data.betInfoCode ?: ""
                resolveBetInfo(betDesc, playType, resultCode, betInfoCode) { gameName, betInfoName ->
                    title = gameName
                    tvPlay.text = gameName
                    // An empty bet info name leaves the bet info view blank from the reset.
                    // Otherwise the view is restyled and shows the HTML returned for that name by
                    // GameConfigManager.
                    if (betInfoName.isNotEmpty()) {
                        tvBetInfo.background = null
                        tvBetInfo.setMargins(start = dpToPx(16f), top = dpToPx(4f))
                        tvBetInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                        setFontWeight(tvBetInfo, 500)
                        tvBetInfo.setTextColor(valueTextColor())
                        tvBetInfo.text = Html.fromHtml(
                            GameConfigManager.getCurrentBetInfoHtmlCode(betInfoName),
                        )
                    }
                }
            }
        }
    }

    // The trailing footer row, shown when hasMore is true; its text depends only on isEmptyResult.
    inner class FooterViewHolder(private val binding: ItemFooterBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.tvFooter.apply {
                setPadding(0, 0, 0, dpToPx(5f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 400)
                // The "support_text" skin key is set before the explicit footer color.
                setSkinKey(this, "support_text")
                setTextColor(footerTextColor())
            }
        }

        /**
         * position is not used, because the footer has no record behind it.
         */
        fun bind(position: Int) {
            binding.tvFooter.text = binding.root.context?.getString(
                if (isEmptyResult) {
                    // 只有检索无结果（clear 过）才为空
                    StringResources.noData
                } else {
                    StringResources.noMoreData
                },
            )
        }
    }

    // The compact card shows a title, order id, bet amount and win amount, with no expandable
    // details.
    inner class CompactBetViewHolder(private val binding: ItemTaldaTorCompactBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Styled once per created holder, as in the full card; bind only sets text, colors that
         * depend on the record, and the copy listener.
         */
        init {
            val gradientDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dpToPxF(8f)
                setColor(cardBackgroundColor()) // 使用动态背景色
            }
            binding.root.background = gradientDrawable

            // Title
            binding.tvTitle.apply {
                setMargins(start = dpToPx(16f), end = dpToPx(4f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(14f))
                setFontWeight(this, 600) // SemiBold 字重
                setTextColor(primaryColor())  // 使用 primary 颜色（动态主题色）
            }

            // Order ID Text - 背景色、圆角在 bind 中设置
            binding.tvOrderId.apply {
                setMargins(top = dpToPx(8f), end = dpToPx(8f))
                setPadding(dpToPx(8f), dpToPx(6f), dpToPx(24f), dpToPx(6f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 500) // Medium 字重
            }

            // Copy Icon - 24x24
            binding.ivCopy.apply {
                setSize(dpToPx(24f), dpToPx(24f))
                setMargins(end = dpToPx(2f))
                setPadding(
                    dpToPx(6f), dpToPx(6f),
                    dpToPx(6f), dpToPx(6f),
                )
            }

            // Divider
            binding.viewDivider.setSize(height = dpToPx(1f))
            binding.viewDivider.setMargins(
                start = dpToPx(16f),
                top = dpToPx(8f),
                end = dpToPx(16f),
            )
            binding.viewDivider.setBackgroundColor(dividerColor())

            // Bet Amount Label
            binding.tvBetAmountLabel.apply {
                setMargins(start = dpToPx(16f), top = dpToPx(8f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 400) // Regular 字重
                setTextColor(labelTextColor())
            }

            // Bet Amount Value
            binding.tvBetAmount.apply {
                setMargins(start = dpToPx(16f), top = dpToPx(4f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 500) // Medium 字重
                setTextColor(valueTextColor())
            }

            // Win Amount Label
            binding.tvRewardMoneyLabel.apply {
                setMargins(top = dpToPx(8f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 400) // Regular 字重
                setTextColor(labelTextColor())
            }

            // Win Amount Value
            binding.tvRewardMoneyAmount.apply {
                setMargins(top = dpToPx(4f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12f))
                setFontWeight(this, 500) // Medium 字重
                setTextColor(valueTextColor())
            }

            // Bottom Spacing
            binding.viewBottomSpace.setSize(height = dpToPx(16f))
        }

        fun bind(position: Int) {
            val data = records[position]
            val context = binding.root.context

            // Labels
            binding.tvBetAmountLabel.text = context.getString(StringResources.betAmountLabel).addColon() // Bet Amount
            // The reward label always reads as a win amount here, whatever the record's type.
            binding.tvRewardMoneyLabel.text = context.getString(StringResources.winAmountLabel).addColon() // Win Amount

            // Title
            binding.tvTitle.text = data.title

            // Order ID Text
            binding.tvOrderId.apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = dpToPxF(4f)
                    setColor(orderIdBackgroundColor())
                }
                setTextColor(orderIdTextColor())
                text = data.orderId
            }

            // Bet Amount
            binding.tvBetAmount.text = "${AppConfigManager.currencySign} ${data.betAmount.formatMoney()}"

            // Win Amount
            binding.tvRewardMoneyAmount.apply {
                // The win amount uses the same coloring as the full card: zero or null gets the
                // zero color, any other value is colored by its sign.
                setColoredText(
                    this,
                    "${AppConfigManager.currencySign}",
                    currencyColorName(),
                    "${data.winAmount.formatMoney(roundingMode = RoundingMode.DOWN)}",
                    if ((data.winAmount ?: 0.0) == 0.0) {
                        zeroAmountColorName()
                    } else {
                        amountColorName((data.winAmount ?: 0.0) > 0.0)
                    },
                )
            }

            // Copy Icon
            binding.ivCopy.loadImage(
                OnlineResourceManager.staticTaldaTor("ic_bet_record_copy".addSkinColorSuffixWithNoFilter()),
            )
            // The click goes to the onCopyClick overload that takes ItemTaldaTorCompactBinding.
            binding.ivCopy.setOnClickListener { view -> onCopyClick(this@TaldaTorAdapter, binding, data, view) }
        }
    }

    // Handles a tap on a full card's toggle. The card's current detail visibility decides whether
    // it opens or closes. selectedOrderId is set first, so a card that is rebound during the
    // following notifications reads the new selection.
    private fun onToggleDetails(
        adapter: TaldaTorAdapter,
        data: TaldaTorCardData,
        binding: ItemTaldaTorBinding,
        holder: TaldaTorViewHolder,
        position: Int,
        view: View,
    ) {
        trackClick(view)
        adapter.selectedOrderId = data.orderId
        // true means the card was collapsed and is opening now.
        val newState = binding.groupDetailInfo.visibility != View.VISIBLE
        if (newState) {
            holder.setDetailsVisible(true, position)
            // The tapped card is opened directly, then updateSelection sends true to every record
            // with the same order id and false to all others. Two records sharing an order id
            // would both open.
            adapter.updateSelection(data.orderId) // 收起其他已展开的项
        } else {
            holder.setDetailsVisible(false, position)
            // A collapsed record stays collapsed when it is bound again.
            adapter.selectedOrderId = null
        }
        // Runs after every toggle, whether the card opened or closed.
        adapter.onOpenInfoClick()
    }

    // Sends a Boolean payload to each record row, true only for rows with the given order id, so
    // onBindViewHolder updates just the details visibility. The footer row gets no notification.
    private fun updateSelection(orderId: String?) {
        records.forEachIndexed { index, item ->
            notifyItemChanged(index, item.orderId == orderId)
        }
    }

    // Copies the compact card's order id. When the record has no order id, the text shown in the
    // order id view is copied instead.
    private fun onCopyClick(
        adapter: TaldaTorAdapter,
        binding: ItemTaldaTorCompactBinding,
        data: TaldaTorCardData,
        view: View,
    ) {
        trackClick(view)
        // The toast and clipboard use the order id view, so its context is the one shown with the
        // toast.
        adapter.copyToClipboard(binding.tvOrderId, data.orderId ?: binding.tvOrderId.text.toString())
    }

    // Same as the compact overload, but for the full card's binding.
    private fun onCopyClick(
        adapter: TaldaTorAdapter,
        binding: ItemTaldaTorBinding,
        data: TaldaTorCardData,
        view: View,
    ) {
        trackClick(view)
        adapter.copyToClipboard(binding.tvOrderId, data.orderId ?: binding.tvOrderId.text.toString())
    }

    companion object
}
