/*
 * Shows deposit promotion activities in a vertical RecyclerView inside a ConstraintLayout, lets
 * the user check at most one of them, and tells the host whether the typed deposit amount reaches
 * the checked activity's lowest prize requirement. The host feeds activities through refreshActs,
 * filterByChannelList or filterByChannel, which filter by channel, clear the selection and hand
 * the list to DiscountAdapter. The adapter sorts the list with RechActComparator and binds each
 * row with one of two holders, chosen by whether any prize has rewardValueType "3". Amount changes
 * flow through updateDepositAmount so each row can re-pick the tier the amount reaches. Row taps
 * come back through AdapterCallback, which updates the component's rechAct and forwards to
 * SelectionListener, onShowDialog, onShowGarreLinDialog and clickHandler.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.shape.ShapeAppearanceModel
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.reflect.KClass
import math.MathUtils
import fx.ImageLoader
import fx.ResourceUtils
import fx.ViewUtils
import fx.ViewUtils as MarginUtils
import fx.ViewUtils as ViewVisibility
import display.DensityUtils
import ext.getColorByName as getColorIdentifier
import ext.getColorByName as getColorValue
import ext.setMargins
import ext.setSize
import ext.setSkinBackground
import ext.setSkinBackground as setBackgroundByPath
import ext.setSkinBackground as setBackgroundColorRes
import ext.updateMargins
import ext.updateSize
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addColon
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput.RechAct
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import app.appearance.ThemeManager
import app.appearance.ThemeManager as AppearanceManager
import app.common.ClickTracker
import app.common.ClickTracker as ViewClickHelper
import app.common.MoneyFormatter
import app.common.NumberStrings
import app.common.ToastUtils
import app.common.cleanAmount
import app.common.formatAmount
import app.common.formatAmount as formatDisplay
import app.common.hasContent
import app.common.hide
import common.gone
import common.visible
import util.show
import app.res.ColorIds
import res.AppDrawables
import res.R
import res.StringResources
import uikit.textColor
import com.fuzh.vnsx3.vnsxv3.databinding.ComponentBinding
import com.fuzh.vnsx3.vnsxv3.databinding.DiscountItemBinding
import com.fuzh.vnsx3.vnsxv3.databinding.ItemDepositPromotionBinding


// Scales a dp value by the screen density and returns it as the requested number type;
// integral results between 0 and 1 px are raised to 1.
private inline fun <reified T : Number> Float.dpToPx(): T {
    val px = DensityUtils.density() * this
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // Example: 0.3f.dpToPx<Int>() at density 1.5 is 0.45 px, which would round to 0; this
        // branch raises it to 1 so thin strokes and margins stay visible. Zero and negative values
        // are rounded as they are.
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * Same density scaling and sub-pixel floor for Double receivers; the first row holder uses it for
 * the 0.6dp separator, which at density 0.75 is 0.45 px and becomes 1 instead of 0.
 */
private inline fun <reified T : Number> Double.dpToPx(): T {
    val px = DensityUtils.density() * this
    return when (T::class) {
        Float::class -> px.toFloat() as T
        Double::class -> px as T
        Int::class -> (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt() as T
        Long::class -> (if (px > 0.0 && px < 1.0) 1.0 else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

// Scales a dp value by the screen density and returns it as the requested number type;
// positive values below one pixel are raised to one before rounding.
private inline fun <reified T : Number> Int.toDimen(): T =
    (DensityUtils.getDensity() * this).toDimenValue()

/**
 * Takes a value that is already in pixels and only converts its type, with the same floor: 0.4f as
 * Int becomes 1 instead of 0, while 2.4f becomes 2. Any type other than Float, Double, Int or Long
 * throws IllegalStateException at run time.
 */
private inline fun <reified T : Number> Float.toDimenValue(): T = when (T::class) {
    Float::class -> this as T
    Double::class -> toDouble() as T
    Int::class -> (if (this > 0f && this < 1f) 1f else this).roundToInt() as T
    Long::class -> (if (this > 0f && this < 1f) 1f else this).roundToLong() as T
    else -> throw IllegalStateException("Type not supported")
}

/**
 * Double counterpart of Int.toDimen, used for the 0.6dp divider in the second row layout; values
 * above 0 and below 1 px become 1 before rounding to Int or Long.
 */
private inline fun <reified T : Number> Double.toDimen(): T {
    val value = DensityUtils.getDensity() * this
    return when (T::class) {
        Float::class -> value.toFloat() as T
        Double::class -> value as T
        Int::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToInt() as T
        Long::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * Holds the filtered activity list, the picked activity and the last amount text. The host must
 * pass amounts through updateDepositAmount or onAmountChanged to refresh rows, because
 * setDepositAmount only stores the value for the next data update and for isDepositAllowed.
 */
class DepositDiscountComponent @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

	/**
	 * 获取当前选中的优惠活动
	 * @return 选中的RechAct，如果没有选中则返回null
	 */
	val selectedRechAct: RechargeConfigOutput.RechAct?
		get() {
			// Read-only view of rechAct; it is null after any filter call until the user checks a
			// row.
			return rechAct
		}

	/**
	 * Assigned once in init by inflating ComponentBinding and attaching it to this layout, so
	 * every other member can rely on it after construction.
	 */
	private lateinit var binding: ComponentBinding
	/**
	 * Declared before the init block, so it already exists when init calls applyTheme and
	 * bindRecycler; the same adapter instance serves the list for the life of the view.
	 */
	private val adapter = DiscountAdapter()
	/**
	 * Set by setListener; receives onItemSelected after a row becomes checked, and null means
	 * nobody is told.
	 */
	private var listener: SelectionListener? = null

	/**
	 * The checked activity as this component sees it: set when the adapter reports a tap on an
	 * unchecked row, cleared on a tap on the checked row and by resetSelection, and read by
	 * isDepositAllowed.
	 */
	private var rechAct: RechargeConfigOutput.RechAct? = null
	/**
	 * The last filtered list in input order. The adapter keeps its own sorted copy, but both hold
	 * the same RechAct objects, so checked flags set by the adapter are visible here too.
	 */
	private var items: List<RechargeConfigOutput.RechAct> = mutableListOf()
	/** 需要显示弹窗时回调 **/
	var onShowDialog: (RechargeConfigOutput.RechAct, String) -> Unit = { _, _ -> }
	/** 需要显示免费旋转弹窗时回调 **/
	var onShowGarreLinDialog: (RechargeConfigOutput.RechAct, Int) -> Unit = { _, _ -> }
	/**
	 * Raw deposit amount text, "0" until the host supplies one; isDepositAllowed treats "" or a
	 * value that normalizes to 0 as no amount entered.
	 */
	private var amountInput: String = "0"

	/**
	 * Host hook: row is the adapter position of the newly checked item and col is that item view's
	 * height in pixels, as the row holders pass them.
	 */
	interface SelectionListener {
		fun onItemSelected(row: Int, col: Int)
	}

	/**
	 * Inflates the layout into this view and styles it; applyTheme also calls bindRecycler, so the
	 * list is wired before any caller can use the component.
	 */
	init {
		val inflater = LayoutInflater.from(context)
		binding = ComponentBinding.inflate(inflater, this, true)
		applyTheme(binding)
	}

	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	fun setListener(listener: SelectionListener) {
		this.listener = listener
	}

	/**
	 * Stores the amount without rebinding rows, so the shown tiers change only on the next
	 * updateData, for example from a filter call or from updateDepositAmount.
	 */
	fun setDepositAmount(depositAmount: String) {
		amountInput = depositAmount
	}


	/**
	 * Sizes and colours the title and the scroll container in pixels from DensityUtils, then binds
	 * the RecyclerView. Calling it again re-applies the styles and rebinds the list with the
	 * current items and amount.
	 */
	fun applyTheme(bh: ComponentBinding) {
		with(bh) {

			// 2.1 ph 夜间模式下的标题颜色
			if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
				tvTitle.setTextColor(context.getColor(ColorIds.ph_title_night))
			}
			// 2.2 字重 510, 左边距、上边距 16dp（小于 1px 时按 1px）
			tvTitle.apply {
				DensityUtils.setFontWeight(this, 510)
				// At density 3, 16dp gives 48 px; the 1 px floor matters only at densities below
				// 0.0625, and it keeps the same rule as the dpToPx helpers.
				val marginStart = DensityUtils.density() * 16
				val marginTop = 16 * DensityUtils.density()
				ViewUtils.setMargins(
					this,
					MathUtils.roundToInt(if (marginStart > 0f && marginStart < 1f) 1f else marginStart),
					MathUtils.roundToInt(if (marginTop > 0f && marginTop < 1f) 1f else marginTop)
				)
			}
			// The size is scaled here and set in raw pixels, so 14dp at density 3 is 42 px; the
			// system font scale is not applied to this unit.
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * DensityUtils.density())
			// In theme "ph" the named colour with the appearance suffix is used when it resolves;
			// in any other theme, or when getColorByName returns null, #2C344D is applied.
			tvTitle.setTextColor((if (ThemeManager.currentTheme() == "ph") {
				ResourceUtils.getColorByName(
					tvTitle.context, "ph_primary_text".addAppearanceSuffix()
				)
			} else null) ?: Color.parseColor("#2C344D"))


			// 2.3 NestedScrollView 上边距 8dp
			nsv.apply {
				// 8dp top margin, for example 24 px at density 3.
				val marginTop = 8 * DensityUtils.density()
				ViewUtils.setMargins(
					this,
					top = MathUtils.roundToInt(if (marginTop > 0f && marginTop < 1f) 1f else marginTop)
				)
			}

			// 2.4 绑定 RecyclerView
			bindRecycler(bh)
		}
	}


	// -------------------------------------------------------------
	// 3. RecyclerView 绑定
	// -------------------------------------------------------------
	fun bindRecycler(b: ComponentBinding) {
		// Installs a vertical layout manager and the shared adapter; each call replaces them and
		// the adapter callback, so the last call wins.
		b.recyclerView.apply {
			layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
			adapter = this@DepositDiscountComponent.adapter
			// 3.2 给 adapter 绑定数据
			this@DepositDiscountComponent.adapter.updateData(items, amountInput)
			// 3.3 给 adapter 添加 click callback
			this@DepositDiscountComponent.adapter.setCallback(object : DiscountAdapter.AdapterCallback {

				// Defers the host call with post, so it runs after the current click handling,
				// including the adapter's notifyDataSetChanged, has returned.
				override fun onItemExpanded(row: Int, col: Int) {
					b.nsv.post {
						listener?.onItemSelected(row, col)
					}
				}

				// Forwards to onShowDialog; the subtitle is the amount field of the second holder,
				// or "" when that is null.
				override fun onPrizeSelected(rechAct: RechargeConfigOutput.RechAct, subTitle: String) {
					onShowDialog(rechAct, subTitle)
				}

				// The adapter invokes this before it flips act.checked, so selected.checked ==
				// true means this tap is unchecking the row. A newly picked activity that the
				// current amount does not reach shows the below-minimum toast but stays selected.
				override fun onItemChecked(selected: RechargeConfigOutput.RechAct, position: Int) {
					if (selected.checked) {
						this@DepositDiscountComponent.rechAct = null
					} else {
						this@DepositDiscountComponent.rechAct = selected
						if (!isDepositAllowed()) {
							ToastUtils.show(
								this@DepositDiscountComponent.context,
								this@DepositDiscountComponent.context?.getString(StringResources.deposit_below_min_requirement)
							)
						}
					}
				}

				// A detail tap triggers onShowGarreLinDialog and then clickHandler. Position here
				// is the prize tier index the row last bound, not the adapter position.
				// clickHandler is initialized after init runs, but it is read only when a tap
				// happens.
				override fun onDetailClicked(rechAct: RechargeConfigOutput.RechAct, position: Int) {
					onShowGarreLinDialog.invoke(rechAct, position)
					clickHandler.invoke(rechAct, position)
				}

			})
		}
	}


	/**
	 * Stores the amount and rebinds every row, so each row re-picks the tier the amount reaches;
	 * checked flags are left as they are.
	 */
	fun updateDepositAmount(depositAmount: String) {
		this@DepositDiscountComponent.amountInput = depositAmount
		adapter.updateData(items, depositAmount)
	}

	// -------------------------------------------------------------
	// 4. 数据过滤
	// -------------------------------------------------------------

	fun filterByChannelList(rechActList: List<RechargeConfigOutput.RechAct>, venueChannelName: String?, target: String) {
		// An activity passes when its comma-split channels contain venueChannelName or target
		// exactly, or when channels is null or empty. For example, channels "A,B" passes for venue
		// "B" but not for "AB", and a null venue matches no element.
		items = rechActList
			.filter { rech ->
				val chList = rech.channels?.split(",") ?: mutableListOf()
				// 先过滤 场馆
				chList.contains(venueChannelName) ||
						// 再匹配 target
						chList.contains(target) ||
						// channels 为空时不限制渠道
						rech.channels.isNullOrEmpty()
			}
			.toList()
		// Clears the checked flags on the activities the adapter still holds from the previous
		// update, because the new list is handed over only afterwards, and drops rechAct.
		resetSelection()
		// 5.2 给 adapter 绑定数据
		adapter.updateData(items, amountInput)
		// Calls show() when at least one activity passes and hide() otherwise.
		if (items.isNotEmpty()) {
			show()
		} else {
			hide()
		}
	}

	/**
	 * Uses a substring test on the raw channels text instead of splitting it, so "AB" passes for
	 * platform "A". A null platform becomes "", which every non-null channels string contains, so
	 * in that case every activity passes.
	 */
	fun filterByChannel(rechActList: List<RechargeConfigOutput.RechAct>, selectedPlatform: String?, target: String = "") {
		items = rechActList.filter { rech ->
			rech.channels?.contains(selectedPlatform ?: "") == true || rech.channels.isNullOrEmpty()
		}.toList()
		resetSelection()
		// 5.2 给 adapter 绑定数据
		adapter.updateData(items, amountInput)
		if (items.isNotEmpty()) {
			show()
		} else {
			hide()
		}
	}

	/**
	 * 重置当前选中的优惠活动
	 */
	private fun resetSelection() {
		// Drops the component's pick and clears the adapter's checked flags without notifying it;
		// callers follow this with updateData, which redraws the rows.
		rechAct = null
		adapter.clearChecked()
	}

	/**
	 * 检查存款条件是否满足
	 * @return true 表示可以存款，false 表示存款金额不足
	 */
	fun isDepositAllowed(): Boolean {

		// 1. 检查优惠活动的存款条件是否满足
		rechAct?.let { rechInfo ->
			val prizeList = rechInfo.prizeList
			// An activity without prizes sets no floor.
			if (prizeList.isNullOrEmpty()) return true
			// 只检查兜底奖励
			val pool = prizeList.minByOrNull { it.requireAmount?.toDoubleOrNull() ?: Int.MAX_VALUE.toDouble() }
			// If the picked prize still does not parse, the floor is 0.0, which any amount meets.
			// With prizes "100" and "500" the floor is 100.
			val amount = pool?.requireAmount?.toDoubleOrNull() ?: 0.0
			val depositAmount = NumberStrings.normalizeNumber(amountInput).toDouble()

			//当金额为空或0时，不检查存款金额，直接返回true
			if (amountInput.isNotEmpty() && depositAmount != 0.0 && depositAmount < amount) {
				return false // 存款金额小于优惠活动的最低要求
			}
		}
		// Reached when no activity is picked or when the amount meets the floor.
		return true
	}

	/** The discounts last given to [refreshActs]. */
	var discounts: List<Any> = ArrayList()

	/** The handler of a tap on an activity's free-spin detail (none by default). */
	var clickHandler: (RechAct, Int) -> Unit = { _, _ -> }

	/**
	 * Shows the deposit activities of [acts] that apply to the pay type [payType] (its value) or to
	 * [target], and clears the selection.
	 */
	fun refreshActs(acts: List<Any>, payType: String?, target: String) {
		// Keeps every element, including those that are not RechAct, while the filter below sees
		// only the RechAct entries; payType is matched as the venue channel name.
		discounts = acts
		filterByChannelList(acts.filterIsInstance<RechAct>(), payType, target)
	}

	/** Whether the amount entered meets the floor of the activity picked (true with none picked). */
	fun isDiscountValid(): Boolean = isDepositAllowed()

	/** The amount input changed: the rows show the tier it reaches. */
	fun onAmountChanged(amount: String) {
		updateDepositAmount(amount)
	}


	/*************************************************优惠适配器**************************************************/
	@SuppressLint("NotifyDataSetChanged")
	class DiscountAdapter() :
		RecyclerView.Adapter<RecyclerView.ViewHolder>() {
// -------------------------------------------------------------
// 1. 属性 & 构造
// -------------------------------------------------------------
		interface AdapterCallback {
			/**
			 * row is the adapter position; col is the pixel height of the row's item view at tap
			 * time, measured before the rebind.
			 */
			fun onItemExpanded(row: Int, col: Int)
			/**
			 * subTitle is the holder's amount text, or "" when it is null.
			 */
			fun onPrizeSelected(rechAct: RechargeConfigOutput.RechAct, subTitle: String)
			/** 选中/反选 */
			fun onItemChecked(selected: RechargeConfigOutput.RechAct, position: Int)
			/**
			 * position carries the prize tier index the row chose, not the adapter position.
			 */
			fun onDetailClicked(rechAct: RechargeConfigOutput.RechAct, position: Int)
		}

		/**
		 * Sorted copy that updateData replaces wholesale; the holders index it by
		 * bindingAdapterPosition.
		 */
		private val items = mutableListOf<RechargeConfigOutput.RechAct>()
		/**
		 * Single callback set by the component; when it is null, every event is dropped.
		 */
		private var listener: AdapterCallback? = null
		// 两种 item 的视图类型
		private var selectedPosition = 0
		/**
		 * View type id 1, the DiscountViewHolder layout for activities that have a prize with
		 * rewardValueType "3".
		 */
		private val columns = 1
		/**
		 * Amount text last passed to updateData; both holders compare each prize's requireAmount
		 * against it to choose a tier.
		 */
		private var depositAmount = "0"

		// -------------------------------------------------------------
		// 3. 工具方法
		// -------------------------------------------------------------
		fun clearChecked() {
			// Mutates the shared RechAct objects and does not notify the adapter; the caller
			// redraws.
			items.forEach {
				it.checked = false
			}
		}

		/**
		 * Update adapter data.
		 */
		@SuppressLint("NotifyDataSetChanged")
		fun updateData(data: List<RechargeConfigOutput.RechAct>, depositAmount: String) {
			// Stores the amount, replaces the list with a copy sorted by RechActComparator, and
			// redraws every row. The caller's list is not modified, but its elements are the same
			// objects.
			this.depositAmount = depositAmount
			items.clear()
			items.addAll(data.sortedWith(RechActComparator()))
			// A full refresh is used because both the list and the amount affect the tier choice
			// in every row.
			notifyDataSetChanged()
		}

		fun setCallback(callback: AdapterCallback?) {
			this.listener = callback
		}

		/**
		 * Read by bind2 in the second holder.
		 */
		fun getDepositAmount(): String = depositAmount

		// -------------------------------------------------------------
		// 5. RecyclerView.Adapter implementation
		// -------------------------------------------------------------

		inner class DiscountViewHolder(val binding: ItemDepositPromotionBinding) :
			RecyclerView.ViewHolder(binding.root) {
			/**
			 * requireAmount text of the tier picked in bind, shown as the minimum deposit.
			 */
			var label: String? = null
			/**
			 * Index of the tier picked in bind; bindDetailInfo and detail taps depend on bind
			 * having run for the current position.
			 */
			var index: Int = 0

            /**
             * Sets fixed pixel sizes once per holder, because they do not depend on the bound
             * activity.
             */
            init {
                val itemLayout = binding.itemLayout
                // Three margin values of 12, 8 and 12 dp; at density 3 they are 36, 24 and 36 px.
                ViewUtils.setMargins(itemLayout, 12f.dpToPx<Int>(), 8f.dpToPx<Int>(), 12f.dpToPx<Int>())
                itemLayout.minHeight = 92f.dpToPx<Int>()

                val padding = 8f.dpToPx<Int>()
                binding.divider.setPadding(padding, padding, padding, padding)
                // A tap on the divider toggles the row in the same way a tap on the root does.
                binding.divider.setOnClickListener {
                    onCheckClick(this, this@DiscountAdapter, it)
                }
                // Both detailArea and rlInfoButtonLayout open the detail.
                binding.detailArea.setOnClickListener {
                    onDetailClick(this, this@DiscountAdapter, it)
                }

                val checkIcon = binding.checkIcon
                ViewUtils.setSize(checkIcon, 16f.dpToPx<Int>(), 16f.dpToPx<Int>())
                // Theme "ph" builds a two-state drawable from skin colours; any other theme uses a
                // fixed checkbox resource.
                if (AppearanceManager.currentTheme() == "ph") {
                    // Unselected: outlined circle; selected: filled circle with an inset check mark
                    val checkDrawable = StateListDrawable()
                    // Unselected state: a 16dp oval with a 1dp stroke; a colour name that does not
                    // resolve falls back to 0, which is transparent.
                    checkDrawable.addState(intArrayOf(-android.R.attr.state_selected), GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        cornerRadius = 16f.dpToPx<Float>()
                        setStroke(
                            1f.dpToPx<Int>(),
                            ResourceUtils.getColorByName(checkIcon.context, addAppearanceSuffix("ph_select_box")) ?: 0
                        )
                        setColor(
                            ResourceUtils.getColorByName(
                                checkIcon.context,
                                addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2"))
                            ) ?: 0
                        )
                    })
                    // Selected state: a filled oval under the check mark. The insets are fractions
                    // of the bounds, so on the 16dp icon the mark sits 5dp from the left, top and
                    // bottom and 4dp from the right.
                    checkDrawable.addState(
                        intArrayOf(android.R.attr.state_selected),
                        LayerDrawable(
                            arrayOf<Drawable>(
                                GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    cornerRadius = 16f.dpToPx<Float>()
                                    setColor(
                                        ResourceUtils.getColorByName(
                                            checkIcon.context,
                                            addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3"))
                                        ) ?: 0
                                    )
                                },
                                InsetDrawable(
                                    AppCompatResources.getDrawable(checkIcon.context, AppDrawables.checkMarkIcon),
                                    0.3125f, 0.3125f, 0.25f, 0.3125f
                                )
                            )
                        )
                    )
                    // The drawable follows the icon's selected state.
                    checkIcon.setImageDrawable(checkDrawable)
                } else {
                    checkIcon.setImageResource(AppDrawables.checkboxIcon)
                }

                val voucherImage = binding.voucherImage
                ViewUtils.setSize(voucherImage, 76f.dpToPx<Int>(), 76f.dpToPx<Int>())
                ViewUtils.setMargins(voucherImage, 8f.dpToPx<Int>())
                // Corner family 0 is ROUNDED, which gives 4dp rounded corners on all four corners.
                voucherImage.shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCorners(0, 4f.dpToPx<Float>()).build()

                ViewUtils.setMargins(binding.rlInfoButtonLayout, top = 9f.dpToPx<Int>())

                val tagText = binding.tagText
                tagText.setPadding(6f.dpToPx<Int>(), 2f.dpToPx<Int>(), 6f.dpToPx<Int>(), 2f.dpToPx<Int>())
                tagText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpToPx<Float>())
                DensityUtils.setFontWeight(tagText, 400)

                ViewUtils.setSize(binding.ivInfoButton, 12f.dpToPx<Int>(), 12f.dpToPx<Int>())

                ViewUtils.setMargins(
                    binding.contentLayout,
                    8f.dpToPx<Int>(), 8f.dpToPx<Int>(), 8f.dpToPx<Int>(), 8f.dpToPx<Int>()
                )

                ViewUtils.setMargins(binding.footerLayout, 12f.dpToPx<Int>(), 12f.dpToPx<Int>(), 12f.dpToPx<Int>())

                val separator = binding.separator
                // 0.6dp goes through the Double helper: at density 0.75 it is 0.45 px, which is
                // raised to 1 so the line does not vanish.
                ViewUtils.setSize(separator, height = 0.6.dpToPx<Int>())
                ViewUtils.setMargins(separator, top = 16f.dpToPx<Int>())

                val descriptionText = binding.descriptionText
                DensityUtils.setFontWeight(descriptionText, 400)
                ViewUtils.setMargins(
                    descriptionText,
                    12f.dpToPx<Int>(), 12f.dpToPx<Int>(), 12f.dpToPx<Int>(), 16f.dpToPx<Int>()
                )
                // 11dp is set in raw pixels.
                descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11f.dpToPx<Float>())
            }

            init {
                // Second init block: a tap on the root toggles the check and a tap on
                // rlInfoButtonLayout opens the detail, alongside the listeners set above.
                binding.root.setOnClickListener { view -> onCheckClick(this, this@DiscountAdapter, view) }
                binding.rlInfoButtonLayout.setOnClickListener { view -> onDetailClick(this, this@DiscountAdapter, view) }
            }

            /** Checks the row's activity, or unchecks it when it was checked; one row at a time. */
            @Suppress("UNUSED_PARAMETER")
            private fun onCheckClick(holder: DiscountViewHolder, adapter: DiscountAdapter, view: View) {
                    // Ignores taps on a holder that has no adapter position, such as one that is
                    // being removed.
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
                    ClickTracker.track(view)
                    val position = bindingAdapterPosition
                    // getOrNull returns null for a position outside the current list, which ends
                    // the handler.
                    val act = items.getOrNull(position) ?: return
                    // Called before the flag flips, which the component relies on to tell a check
                    // from an uncheck.
                    listener?.onItemChecked(act, position)
                    // 切换选中状态，同一时间只保留一个选中项
                    if (act.checked) {
                        clearChecked()
                        act.checked = false
                    } else {
                        clearChecked()
                        act.checked = true
                    }
                    // Redraws all rows so the previously checked row collapses and this one
                    // expands its detail layout.
                    notifyDataSetChanged()
                    if (act.checked) {
                        // Only a newly checked row reports, with its height measured before the
                        // rebind.
                        listener?.onItemExpanded(position, itemView.height)
                    }
            }

            /** Opens the detail (free spins) of the row's activity at the tier shown. */
            @Suppress("UNUSED_PARAMETER")
            private fun onDetailClick(holder: DiscountViewHolder, adapter: DiscountAdapter, view: View) {
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
                    ClickTracker.track(view)
                    val act = items.getOrNull(bindingAdapterPosition) ?: return
                    // Passes index, the tier chosen at this holder's last bind.
                    listener?.onDetailClicked(act, index)
            }

            /**
             * Fallback image used when the activity's own image fails to load.
             */
            private fun loadVoucherBackground(binding: ItemDepositPromotionBinding) {
                ImageLoader.loadImage(
                    binding.ivDepositPromotionPic,
                    OnlineResourceManager.staticVoucher("bg_voucher")
                )
            }
            /**
             * Picks a tier, then fills texts and visibility for the activity at position; it
             * returns early if the position is beyond the list.
             */
            fun bind(position: Int) {
                val act = items.getOrNull(position) ?: return
                with(binding) {
                    // Theme "ph" takes its colours from skin names with the appearance and skin
                    // suffixes; other themes keep the layout colours and give the tag a white
                    // background.
                    if (ThemeManager.currentTheme() == "ph") {
                        container.setSkinBackground(
                            "item_deposit_promotion_btn_unselected_effect".addAppearanceSuffix()
                                .addSkinColorSuffix()
                        )
                        tvTitle.textColor = "ph_primary_text".addAppearanceSuffix()
                        tvProviderTitle.textColor = "ph_secondary_text".addAppearanceSuffix()
                        tvCountTitle.textColor = "ph_secondary_text".addAppearanceSuffix()
                        tvValidDaysTitle.textColor = "ph_secondary_text".addAppearanceSuffix()
                        tvGuide.textColor = "ph_secondary_text".addAppearanceSuffix()
                        tvProvider.textColor = "ph_primary_text".addAppearanceSuffix()
                        tvCount.textColor = "ph_primary_text".addAppearanceSuffix()
                        tvValidDays.textColor = "ph_primary_text".addAppearanceSuffix()
                        cvItemJackpotHistoryItem.setBackgroundColorRes("ph_theme_skin_design_2".addAppearanceSuffix()
                            .addSkinColorSuffix())
                        // 12dp 转换为 Float 类型的像素值
                        val radiusPx = 12 * DensityUtils.getDensity()
                        // numberType is fixed to Float, so only the first branch runs and radius
                        // is 12dp in pixels, for example 36 at density 3.
                        val numberType: KClass<out Number> = Float::class
                        val radius: Float = when (numberType) {
                            Float::class -> radiusPx
                            Double::class -> radiusPx.toDouble() as Float
                            Int::class -> MathUtils.roundToInt(if (radiusPx > 0f && radiusPx < 1f) 1f else radiusPx) as Float
                            Long::class -> MathUtils.roundToLong(if (radiusPx > 0f && radiusPx < 1f) 1f else radiusPx) as Float
                            else -> throw IllegalStateException("Type not supported")
                        }
                        // A fresh drawable is built on every bind and coloured from the skin; an
                        // unresolved colour gives 0.
                        tvTag.background = GradientDrawable().apply {
                            cornerRadius = radius
                            setColor(
                                tvTag.context?.getColorValue(
                                    "ph_theme_skin_design_2".addAppearanceSuffix()
                                        .addSkinColorSuffix()
                                ) ?: 0
                            )
                        }
                        tvTag.textColor = "ph_theme_skin_design_3".addAppearanceSuffix()
                            .addSkinColorSuffix()
                    } else {
                        // 12dp 转换为 Float 类型的像素值
                        val radiusPx = 12 * DensityUtils.getDensity()
                        val numberType: KClass<out Number> = Float::class
                        val radius: Float = when (numberType) {
                            Float::class -> radiusPx
                            Double::class -> radiusPx.toDouble() as Float
                            Int::class -> MathUtils.roundToInt(if (radiusPx > 0f && radiusPx < 1f) 1f else radiusPx) as Float
                            Long::class -> MathUtils.roundToLong(if (radiusPx > 0f && radiusPx < 1f) 1f else radiusPx) as Float
                            else -> throw IllegalStateException("Type not supported")
                        }
                        tvTag.background = GradientDrawable().apply {
                            cornerRadius = radius
                            setColor(Color.WHITE)
                        }
                    }

                    // The image URL is the resource host joined with h5Image; if loading fails,
                    // the static voucher background is loaded instead.
                    ImageLoader.loadImage(
                        ivDepositPromotionPic,
                        AppConfigManager.getAppConfig().resServerHost + act.h5Image,
                        onFail = { loadVoucherBackground(binding) }
                    )

                    // Prize 0 is the default, and each later prize replaces it when its cleaned
                    // requireAmount is at most the cleaned deposit amount, so the last qualifying
                    // prize in list order wins. For example, requireAmounts 100, 500 and 1000 with
                    // deposit "600" give index 1 and label "500", while deposit "0" keeps index 0.
                    act.prizeList?.forEachIndexed { i: Int, prize ->
                        if (i == 0) {//设置第一条数据的默认值
                            index = 0
                            label = prize.requireAmount
                            tvTitle.text = prize.config?.spinName
                        } else {
                            // A missing or unparsable amount on either side counts as 0.0, so a
                            // later prize without requireAmount always qualifies.
                            if ((prize.requireAmount?.cleanAmount()?.toDoubleOrNull() ?: 0.0)
                                <= (depositAmount.cleanAmount().toDoubleOrNull() ?: 0.0)
                            ) {
                                //选择了充值金额后，展示的类型需要筛选满足充值金额的条件
                                index = i
                                label = prize.requireAmount
                                tvTitle.text = prize.config?.spinName
                            }
                        }
                    }

                    tvMinRechMoney.text =
                        ": ${label?.formatDisplay()}"
                    tvRechDailyClaimLimit.text =
                        ": ${act.rechDailyClaimLimit}"

                    // Both views follow the checked flag, which drives the state-list check icon
                    // and the selected background.
                    selectIndicator.isSelected = act.checked
                    container.isSelected = act.checked

                    // 更新详情区域
                    bindDetailInfo(binding, act)

                    // 根据选择结果 显示或隐藏
                    if (label.hasContent()) minRechMoneyLayout.visible() else minRechMoneyLayout.gone()
                    if (act.rechDailyClaimLimit.hasContent()) rechDailyClaimLimitLayout.visible() else rechDailyClaimLimitLayout.gone()
                }
            }

            /**
             * Fills the provider, count and validity from the chosen tier's config, toggles the
             * info button, and expands the detail area only for the checked activity.
             */
            fun bindDetailInfo(
                itemBinding: ItemDepositPromotionBinding,
                act: RechargeConfigOutput.RechAct?
            ) {
                val context = this.itemView.context

                // Uses index from bind, so it must run after the tier loop; the result is null
                // when the activity, its prizes or that tier's config is missing.
                val config = act?.prizeList?.getOrNull(index)?.config
                // Looks up the firm by config.firmCode in the third-party game data; a missing
                // step anywhere in the chain gives "".
                itemBinding.tvProvider.text = GameConfigManager.getThirdGameData()?.gameFirmMap?.get(
                    config?.firmCode
                )?.firmName ?: ""
                itemBinding.tvCount.text = "${config?.freeCount}"
                itemBinding.tvValidDays.text = "${config?.voucherValidDuration}"

                // Computed only to decide the info button's visibility below.
                val setting: CharSequence? = act?.betMoneySettings(context)


                // && binds tighter than ||: the button is hidden when both the settings text and
                // the prize list are empty, or whenever the new withdraw check is off; otherwise
                // it is shown.
                if (setting.isNullOrEmpty() && act?.prizeList.isNullOrEmpty() || AppConfigManager.isEnableNewWithdrawCheck()
                        .not()
                ) {
                    itemBinding.rlInfoButtonLayout.gone()
                } else if (AppConfigManager.isEnableNewWithdrawCheck()) {
                    itemBinding.rlInfoButtonLayout.visible()
                }

                // Checked rows show the detail block and drop the table background; unchecked rows
                // hide it and restore the table background for the current theme.
                if (act?.checked==true) {
                    itemBinding.clDepositDiscountDetailInfoLayout.visible()
                    itemBinding.clDepositPromotionItemLayout.setBackgroundResource(0)
                } else {
                    itemBinding.clDepositDiscountDetailInfoLayout.gone()
                    if(ThemeManager.currentTheme() == "ph"){
                        itemBinding.clDepositPromotionItemLayout.setSkinBackground("bg_deposit_promotion_table".addAppearanceSuffix()
                            .addSkinColorSuffix())
                    }else {
                        itemBinding.clDepositPromotionItemLayout.setBackgroundResource(AppDrawables.bg_deposit_promotion_table)
                    }
                }

            }


		}

		/**
		 * Row holder for activities without a rewardValueType "3" prize; it shows reward, deposit,
		 * betting volume and fee figures instead of the provider, count and validity fields of the
		 * other holder.
		 */
		inner class DiscountViewHolder2(val binding: DiscountItemBinding) :
			RecyclerView.ViewHolder(binding.root) {
            /**
             * Index of the tier chosen in bind, sent with detail taps; it is reset only when the
             * first prize is processed.
             */
            var discountIndex = 0
            var index = 0
            /**
             * Sent as the subtitle on label taps, or "" when it is null.
             */
            var amount: String? = null
            /**
             * Label for the chosen reward kind; null selects the default label, and bind resets it
             * each time.
             */
            var awardText: String? = null
            var info: String? = null
            var infoSubtitle: String? = null
            var actionText: String? = null


            /**
             * Applies the same fixed sizing as the first holder, through Int.toDimen.
             */
            init {
                binding.container.updateMargins(
                    12.toDimen<Int>(),
                    8.toDimen<Int>(),
                    12.toDimen<Int>()
                )
                binding.container.minHeight = 92.toDimen<Int>()

                // Configure check area
                val checkPadding = 8.toDimen<Int>()
                binding.checkArea.setPadding(checkPadding, checkPadding, checkPadding, checkPadding)
                // checkArea toggles the check, and labelArea reports onPrizeSelected.
                binding.checkArea.setOnClickListener { view -> onItemClick(this@DiscountAdapter, view) }
                binding.labelArea.setOnClickListener { view -> onLabelClick(this@DiscountAdapter, view) }

                // Configure check icon
                val size = 16.toDimen<Int>()
                binding.checkImage.setSize(size, size)
                // In theme "ph" this builds the same two-state drawable as the other holder, a
                // stroked oval when unselected and a filled oval with an inset mark when selected;
                // other themes use ic_check_state.
                if (ThemeManager.currentTheme() == "ph") {
                    val checkDrawable = StateListDrawable().apply {
                        // Unchecked state - circle with stroke
                        val uncheckedDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            cornerRadius = 16.toDimen<Float>()
                            setStroke(
                                1.toDimen<Int>(),
                                binding.checkImage.context.getColorIdentifier("ph_select_box".addAppearanceSuffix()) ?: 0
                            )
                            setColor(
                                binding.checkImage.context
                                    .getColorIdentifier("ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix()) ?: 0
                            )
                        }
                        addState(intArrayOf(-android.R.attr.state_selected), uncheckedDrawable)

                        // Checked state - colored circle with checkmark
                        val circleDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            cornerRadius = 16.toDimen<Float>()
                            setColor(
                                binding.checkImage.context
                                    .getColorIdentifier("ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()) ?: 0
                            )
                        }
                        val checkIcon = AppCompatResources.getDrawable(
                            binding.checkImage.context, R.drawable.ic_check_mark
                        )

                        // The inset fractions put the mark 5dp, 5dp, 4dp and 5dp inside the 16dp
                        // icon.
                        val checkedDrawable = LayerDrawable(
                            arrayOf<Drawable>(
                                circleDrawable,
                                InsetDrawable(
                                    checkIcon,
                                    0.3125f, 0.3125f, 0.25f, 0.3125f // left, top, right, bottom 方向的 inset
                                )
                            )
                        )
                        addState(intArrayOf(android.R.attr.state_selected), checkedDrawable)
                    }
                    binding.checkImage.setImageDrawable(checkDrawable)
                } else {
                    binding.checkImage.setImageResource(R.drawable.ic_check_state)
                }

                // Configure cover
                val coverSize = 76.toDimen<Int>()
                binding.cover.setSize(coverSize, coverSize)
                binding.cover.updateMargins(8.toDimen<Int>())
                // Corner family 0 (ROUNDED) at 4dp for all corners.
                val shapeAppearance = ShapeAppearanceModel.builder()
                val cornerRadius = 4.toDimen<Float>()
                shapeAppearance.setAllCorners(0, cornerRadius)
                binding.cover.shapeAppearanceModel = shapeAppearance.build()

                // Configure award text
                binding.rlInfoButtonLayout.updateMargins(top = 9.toDimen<Int>())
                binding.awardText.apply {
                    setPadding(
                        6.toDimen<Int>(),
                        2.toDimen<Int>(),
                        6.toDimen<Int>(),
                        2.toDimen<Int>()
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.toDimen<Float>())
                    DensityUtils.setFontWeight(this, 400)
                }

                // Configure info button
                binding.ivInfoButton.setSize(12.toDimen<Int>(), 12.toDimen<Int>())

                // Configure info row
                binding.infoRow.setMargins(
                    8.toDimen<Int>(),
                    8.toDimen<Int>(),
                    8.toDimen<Int>(),
                    8.toDimen<Int>()
                )

                // Configure detail row
                binding.detailRow.updateMargins(
                    12.toDimen<Int>(),
                    12.toDimen<Int>(),
                    12.toDimen<Int>()
                )

                // Configure divider
                binding.divider.updateSize(height = 0.6.toDimen<Int>())
                // The 0.6dp divider goes through Double.toDimen, so at density 0.75 it becomes 1
                // px instead of rounding to 0.
                binding.divider.updateMargins(top = 16.toDimen<Int>())

                // Configure info subtitle
                binding.infoSubtitle.apply {
                    DensityUtils.setFontWeight(this, 400)
                    setMargins(
                        12.toDimen<Int>(),
                        12.toDimen<Int>(),
                        12.toDimen<Int>(),
                        16.toDimen<Int>()
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 11.toDimen<Float>())
                }

                // Configure arrow icon
                binding.arrowIcon.setSize(22.toDimen<Int>(), 22.toDimen<Int>())

                // Configure amount text
                binding.amountText.apply {
                    updateSize(height = 16.toDimen<Int>())
                    updateMargins(
                        top = 2.toDimen<Int>(),
                        right = 9.toDimen<Int>()
                    )
                    setPadding(4.toDimen<Int>(), 0, 4.toDimen<Int>(), 0)
                    DensityUtils.setFontWeight(this, 510)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.toDimen<Float>())
                }

                // Configure action text
                binding.actionText.apply {
                    updateSize(height = 16.toDimen<Int>())
                    updateMargins(
                        4.toDimen<Int>(),
                        11.toDimen<Int>()
                    )
                    DensityUtils.setFontWeight(this, 400)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.toDimen<Float>())
                }

                // Configure chevron
                binding.chevron.setSize(16.toDimen<Int>(), 16.toDimen<Int>())

                // 设置点击事件
                binding.itemLayout.setOnClickListener { view -> onInfoButtonClick(this@DiscountAdapter, view) }
            }


            /**
             * Same toggle rules as the first holder: report first, clear all flags, flip this one,
             * redraw, then report the expansion of a newly checked row with its height.
             */
            private fun onItemClick(adapter: DiscountAdapter, view: View) {
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return

                ViewClickHelper.track(view)

                val bindingPosition = bindingAdapterPosition
                val act = adapter.items.getOrNull(bindingPosition) ?: return
                // 回调 item 点击事件
                adapter.listener?.onItemChecked(act, bindingPosition)

                if (act.checked) {
                    // 取消选中状态
                    adapter.clearChecked()
                    act.checked = false
                } else {
                    // 设置为选中状态
                    adapter.clearChecked()
                    act.checked = true
                }

                adapter.notifyDataSetChanged()

                if (act.checked) {
                    adapter.listener?.onItemExpanded(
                        bindingPosition,
                        itemView.height
                    )
                }
            }

            /**
             * Reports the tapped activity with amount as the subtitle.
             */
            private fun onLabelClick(adapter: DiscountAdapter, view: View) {
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
                ViewClickHelper.track(view)
                val item = adapter.items.getOrNull(bindingAdapterPosition) ?: return
                adapter.listener?.onPrizeSelected(item, amount ?: "")
            }

            /**
             * Taps on itemLayout report the chosen tier index, not the adapter position.
             */
            private fun onInfoButtonClick(adapter: DiscountAdapter, view: View) {
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return

                ViewClickHelper.track(view)

                val act = adapter.items.getOrNull(bindingAdapterPosition) ?: return

                adapter.listener?.onDetailClicked(
                    act,
                    discountIndex
                )
            }

            /**
             * Picks a tier from the prize list, sets the reward texts from its rewardValueType and
             * numericType, then fills the table through bind2; unlike the first holder, it indexes
             * items directly.
             */
            fun bind(position: Int) {
                val type = items[position]
                if (ThemeManager.currentTheme() == "ph") {
                    ViewUtils.setBackground(binding.container, "item_deposit_promotion_btn_unselected_effect".addAppearanceSuffix().addSkinColorSuffix())
                    ViewUtils.textColor(binding.tvTitle, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.depositAmountTitle, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.requiredAmountOfCodingTitle, "ph_secondary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.specifyTypeTitle, "ph_secondary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.auditAmountTitle, "ph_secondary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.auditAmountTitle, "ph_secondary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.tvGuide, "ph_secondary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.specifyType, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.depositAmount, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.depositAmountCurrency, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.requiredAmountOfCoding, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.requiredAmountOfCodingCurrency, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.auditAmount, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.auditAmountCurrency, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.specifyType, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.cardColor(binding.cvItemJackpotHistoryItem, "ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix())
                    binding.bgView.background = GradientDrawable().apply {
                        cornerRadius = 12 * DensityUtils.getDensity()
                        setColor(
                            binding.bgView.context?.let {
                                ViewUtils.getColorOrNull(it, "ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix())
                            } ?: 0
                        )
                    }
                    ViewUtils.textColor(binding.bgView, "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix())
                    ViewUtils.textColor(binding.tvMaxRewardLabel, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.tvMaxReward, "ph_primary_text".addAppearanceSuffix())
                } else {
                    binding.bgView.background = GradientDrawable().apply {
                        cornerRadius = 12 * DensityUtils.getDensity()
                        setColor(Color.WHITE)
                    }
                }

                // Clears the state a recycled holder may carry; discountIndex and amount are not
                // reset here.
                binding.llMaxReward.visibility = View.GONE
                awardText = null
                infoSubtitle = null
                actionText = null

                // If loading fails, the placeholder drawable is shown.
                val activityIcon = AppConfigManager.getAppConfig().resServerHost + type.h5Image
                ImageLoader.loadImage(binding.ivDepositPromotionPic, activityIcon,
                    error = AppDrawables.promotionImagePlaceholder
                )
                //位置0是默认优惠
                type.prizeList?.forEachIndexed { index, prize ->
                    if( index == 0){
                        discountIndex = 0
                        // rewardValueType 1 or 4: numericType 1 shows rewardAmount, and 2 shows
                        // the random min ~ max range with the random label. rewardValueType 2 or
                        // 5: numericType 1 shows rewardPercentage with a %, and 2 shows the min% ~
                        // max% range; both percentage cases reveal the max reward row. Other
                        // values leave the texts unchanged. For example, type "2" with numericType
                        // "1" and rewardPercentage 10 shows "10%".
                        when( prize.rewardValueType?.toIntOrNull()){
                            1, 4 -> run{
                                when( prize.numericType?.toIntOrNull() ){
                                    1 -> {
                                        infoSubtitle = prize.rewardAmount?.let { MoneyFormatter.format(it, grouping = false) }
                                    }
                                    2 -> {
                                        awardText  = binding.root.context.getString(StringResources.randomRewardLabel)
                                        infoSubtitle = "${prize.minRandomReward?.let { MoneyFormatter.format(it, grouping = false) }} ~ ${prize.maxRandomReward?.let { MoneyFormatter.format(it, grouping = false) }}"
                                    }
                                    else->{ }
                                }
                            }
                            2, 5 -> run{
                                when( prize.numericType?.toIntOrNull() ){
                                    1 -> {
                                        awardText  = binding.root.context.getString(StringResources.percentageRewardLabel)
                                        infoSubtitle = "${prize.rewardPercentage}%"

                                        binding.llMaxReward.visibility = View.VISIBLE
                                        binding.tvMaxReward.text = prize.maxReward?.let { MoneyFormatter.format(it, grouping = false) }
                                    }
                                    2 -> {
                                        awardText  = binding.root.context.getString(StringResources.percentageRewardLabel)
                                        infoSubtitle = "${prize.minRewardPercentage}% ~ ${prize.maxRewardPercentage}%"
                                        binding.llMaxReward.visibility = View.VISIBLE
                                        binding.tvMaxReward.text = prize.maxReward?.let { MoneyFormatter.format(it, grouping = false) }
                                    }
                                    else->{ }
                                }
                            }
                            else->{ }
                        }

                        actionText = prize.requireAmount

                        // Types 4 and 5 show both hint groups; any other type hides them.
                        binding.groupGarreLinHint.visibility = if (prize.rewardValueType == "4" || prize.rewardValueType == "5") View.VISIBLE else View.GONE
                        binding.groupTargetGarreLinHint.visibility = if (prize.rewardValueType == "4" || prize.rewardValueType == "5") View.VISIBLE else View.GONE
                    }else{
                        // Later tiers apply only once the deposit amount reaches their required amount
                        if ((NumberStrings.normalize(depositAmount)?.toDoubleOrNull() ?: 0.0) >= (prize.requireAmount?.let { NumberStrings.normalize(it) }?.toDoubleOrNull() ?:0.0)  ) {
                            // A later tier replaces the first when the normalized deposit is at
                            // least its normalized requireAmount, and the last qualifying tier
                            // wins. For example, 100, 500 and 1000 with a deposit of 600 give
                            // discountIndex 1 and actionText "500"; a value that fails to parse
                            // counts as 0.0.
                            discountIndex = index
                            // Clears the label and the max-reward row so values from the earlier
                            // tier do not remain; infoSubtitle is kept when the new tier matches
                            // no branch.
                            awardText = null
                            binding.llMaxReward.visibility = View.GONE

                            when( prize.rewardValueType?.toIntOrNull()){
                                1, 4 -> run{
                                    when( prize.numericType?.toIntOrNull() ){
                                        1 -> {
                                            infoSubtitle = prize.rewardAmount?.let { MoneyFormatter.format(it, grouping = false) }
                                        }
                                        2 -> {
                                            awardText  = binding.root.context.getString(StringResources.randomRewardLabel)
                                            infoSubtitle = "${prize.minRandomReward?.let { MoneyFormatter.format(it, grouping = false) }}~${prize.maxRandomReward?.let { MoneyFormatter.format(it, grouping = false) }}"
                                        }
                                        else->{ }
                                    }
                                }
                                2, 5 -> run{
                                    when( prize.numericType?.toIntOrNull() ){
                                        1 -> {
                                            awardText  = binding.root.context.getString(StringResources.percentageRewardLabel)
                                            infoSubtitle = "${prize.rewardPercentage}%"

                                            binding.llMaxReward.visibility = View.VISIBLE
                                            binding.tvMaxReward.text = prize.maxReward?.let { MoneyFormatter.format(it, grouping = false) }
                                        }
                                        2 -> {
                                            awardText  = binding.root.context.getString(StringResources.percentageRewardLabel)
                                            infoSubtitle = "${prize.minRewardPercentage}%~${prize.maxRewardPercentage}%"
                                            binding.llMaxReward.visibility = View.VISIBLE
                                            binding.tvMaxReward.text = prize.maxReward?.let { MoneyFormatter.format(it, grouping = false) }
                                        }
                                        else->{ }
                                    }
                                }
                                else->{ }
                            }
                            actionText = prize.requireAmount

                            binding.groupGarreLinHint.visibility = if (prize.rewardValueType == "4" || prize.rewardValueType == "5") View.VISIBLE else View.GONE
                            binding.groupTargetGarreLinHint.visibility = if (prize.rewardValueType == "4" || prize.rewardValueType == "5") View.VISIBLE else View.GONE
                        }
                    }
                }

                binding.tvTitle.text = type.activityName.toString()
                // A null awardText falls back to the default label, and the result then passes
                // through addColon.
                binding.tvAwardLabel.text = (awardText ?: binding.root.context.getString(StringResources.defaultRewardLabel)).addColon()
                binding.tvAwardValue.text = infoSubtitle.toString()
                binding.tvMaxRewardLabel.text = binding.root.context.getString(StringResources.maxRewardLabel).addColon()
                // Shows the chosen tier's requireAmount, formatted by MoneyFormatter.
                binding.tvRequireAmount.text = ": ${actionText?.let { MoneyFormatter.format(it) }}"
                binding.tvDailyClaimLimit.text = ": ${type.rechDailyClaimLimit}"   // 每日领取上限
                binding.selectIndicator.isSelected = type.checked
                binding.container.isSelected = type.checked
                // Sizes below 1px round up to 1px
                val dashMarginPx = (if (binding.groupGarreLinHint.visibility == View.VISIBLE) 13 else 16) * DensityUtils.getDensity()
                // Uses 13dp when the hint group is visible and 16dp otherwise, which is 39 or 48
                // px at density 3.
                MarginUtils.setMargins(binding.viewDash2, top = MathUtils.roundToInt(if (dashMarginPx > 0f && dashMarginPx < 1f) 1f else dashMarginPx))

                // Fills the amount table and the detail visibility through the same binding.
                bind2(binding, type)

                // Rows without a tier amount or a daily limit are hidden.
                if (NumberStrings.hasValue(actionText)) {
                    ViewVisibility.visible(binding.minRechMoneyLayout)
                } else {
                    ViewVisibility.gone(binding.minRechMoneyLayout)
                }
                if (NumberStrings.hasValue(type.rechDailyClaimLimit)) {
                    ViewVisibility.visible(binding.rechDailyClaimLimitLayout)
                } else {
                    ViewVisibility.gone(binding.rechDailyClaimLimitLayout)
                }
            }

            /**
             * Shows the deposit, award, required betting volume and fee for the adapter's current
             * amount, toggles the bet settings row, and expands the detail block only when the
             * activity is checked.
             */
            fun bind2(binding: DiscountItemBinding, data: RechargeConfigOutput.RechAct?): Unit {
                val context = itemView.context
                // A blank amount shows as "0" before formatting.
                binding.tvDepositAmount.text =
                    getDepositAmount().let { it.ifBlank { "0" }.formatAmount() }
                binding.tvAward.text = data?.getAward(getDepositAmount())
                // turnoverType "0" selects requiredBettingVolumeType1, and any other value selects
                // type 2; when data is null the else branch yields null.
                binding.tvRequiredBettingVolume.text = if (data?.turnoverType == "0") {
                    data.requiredBettingVolumeType1(getDepositAmount())
                } else {
                    data?.requiredBettingVolumeType2(getDepositAmount())
                }

                binding.tvFeePercentage.text = data?.feePercentage()
                val betMoneySettings = data?.betMoneySettings(context)
                // The bet settings row is shown only when there is something to show
                // and the new withdraw check is enabled.
                if (betMoneySettings.isNullOrEmpty() && data?.prizeList
                        .isNullOrEmpty()
                ) {
                    // With nothing to show, the settings title, value and info button are all
                    // hidden, whatever the state of the withdraw check.
                    binding.specifyTypeTitle.gone()
                    binding.specifyType.gone()
                    binding.rlInfoButtonLayout.gone()
                } else {
                    // With content present, the three views appear only when the new withdraw
                    // check is enabled; betMoneySettings is computed again for the text.
                    if (AppConfigManager.isEnableNewWithdrawCheck) {
                        binding.specifyTypeTitle.visible()
                        binding.specifyType.visible()
                        binding.rlInfoButtonLayout.visible()
                        binding.specifyType.text = data?.betMoneySettings(context)
                    } else {
                        binding.specifyTypeTitle.gone()
                        binding.specifyType.gone()
                        binding.rlInfoButtonLayout.gone()
                    }
                }
                // The same currency label is set on all three amounts.
                binding.tvDepositCurrency.text = AppConfigManager.currency
                binding.tvAwardCurrency.text = AppConfigManager.currency
                binding.tvBettingVolumeCurrency.text = AppConfigManager.currency
                binding.tvFeePercentUnit.text = "%"

                // Follows the same expand rule as bindDetailInfo.
                if (data?.checked == true) {
                    binding.clDepositDiscountDetailInfoLayout.visible()
                    binding.clDepositPromotionItemLayout.setBackgroundResource(0)
                } else {
                    binding.clDepositDiscountDetailInfoLayout.gone()
                    if (ThemeManager.currentTheme() == "ph") {
                        binding.clDepositPromotionItemLayout.setBackgroundByPath(
                            addSkinColorSuffix(addAppearanceSuffix("bg_deposit_promotion_table"))
                        )
                    } else {
                        binding.clDepositPromotionItemLayout.setBackgroundResource(AppDrawables.depositPromotionBackground)
                    }
                }
            }
		}

		override fun getItemCount(): Int = items.size

		/**
		 * Any prize with rewardValueType "3" gives type 1 (columns, DiscountViewHolder);
		 * otherwise, including for an activity with no prizes, the type is 0 (selectedPosition,
		 * DiscountViewHolder2).
		 */
		override fun getItemViewType(position: Int): Int {
			val data = items.getOrNull(position)
			val rewardValueType = data?.prizeList?.firstOrNull {
				it.rewardValueType == "3"
			}
			// 含 rewardValueType 为 "3" 的奖励时使用另一种布局
			return if (rewardValueType != null) columns else selectedPosition
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
			when (viewType) {
				selectedPosition -> {
					val vc = DiscountItemBinding
						.inflate(LayoutInflater.from(parent.context), parent, false)
					DiscountViewHolder2(vc)
				}

				columns -> {
					val uc = ItemDepositPromotionBinding
						.inflate(LayoutInflater.from(parent.context), parent, false)
					DiscountViewHolder(uc)
				}

				else -> {
					// getItemViewType produces only 0 or 1; for any other type this yields an
					// empty placeholder holder that onBindViewHolder leaves untouched.
					object : RecyclerView.ViewHolder(View(parent.context)) {}
				}
			}

		/**
		 * Dispatches by holder class; any other holder gets no binding.
		 */
		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			if (holder is DiscountViewHolder2) {
				holder.bind(position)
			} else if (holder is DiscountViewHolder) {
				holder.bind(position)
			}

		}

	} // ---- end adapter ----

	/** Orders the deposit activities by their sort value (numeric; a missing one last). */
	class RechActComparator : Comparator<RechAct> {
		/**
		 * Compares sort as numbers, so "2" precedes "10". Null or unparsable values become
		 * Double.MAX_VALUE and go last, and because sortedWith is stable, equal keys keep their
		 * input order.
		 */
		override fun compare(o1: RechAct, o2: RechAct): Int =
			compareValues(o1.sort?.toDoubleOrNull() ?: Double.MAX_VALUE, o2.sort?.toDoubleOrNull() ?: Double.MAX_VALUE)
	}
}
