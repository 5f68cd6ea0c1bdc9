package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import math.MathUtils
import fx.ResourceUtils
import fx.ViewUtils
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import app.appearance.ThemeManager
import app.common.NumberStrings
import app.common.ToastUtils
import app.common.hide
import util.show
import app.res.ColorIds
import res.StringResources
import zo.ComponentBinding
import zo.DiscountItemBinding
import zo.ItemDepositPromotionBinding

/**
 * Shows the recharge activities that match the current channel and keeps at most one of them as
 * the selection.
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
			return rechAct
		}

	private lateinit var binding: ComponentBinding
	private val adapter = DiscountAdapter()
	private var listener: SelectionListener? = null

	private var rechAct: RechargeConfigOutput.RechAct? = null
	private var items: List<RechargeConfigOutput.RechAct> = mutableListOf()
	/** 需要显示弹窗时回调 **/
	var onShowDialog: (RechargeConfigOutput.RechAct, String) -> Unit = { _, _ -> }
	/** 需要显示免费旋转弹窗时回调 **/
	var onShowGarreLinDialog: (RechargeConfigOutput.RechAct, Int) -> Unit = { _, _ -> }
	/**
	 * The deposit amount as entered, kept as a string. It starts at "0" so the minimum check below
	 * passes until an amount is set.
	 */
	private var amountInput: String = "0"

	interface SelectionListener {
		fun onItemSelected(row: Int, col: Int)
	}

	init {
		val inflater = LayoutInflater.from(context)
		binding = ComponentBinding.inflate(inflater, this, true)
		applyTheme(binding)
	}

	fun setListener(listener: SelectionListener) {
		this.listener = listener
	}

	fun setDepositAmount(depositAmount: String) {
		amountInput = depositAmount
	}


	/**
	 * Ends by calling bindRecycler, so calling this again also rebinds the adapter and its
	 * callback.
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
				// For example, density 2.75 gives 44px. Values between 0 and 1 are raised to 1 so
				// rounding cannot turn a nonzero margin into 0.
				val marginStart = DensityUtils.density() * 16
				val marginTop = 16 * DensityUtils.density()
				ViewUtils.setMargins(
					this,
					MathUtils.roundToInt(if (marginStart > 0f && marginStart < 1f) 1f else marginStart),
					MathUtils.roundToInt(if (marginTop > 0f && marginTop < 1f) 1f else marginTop)
				)
			}
			// This size is in pixels scaled only by density, so the user's font scale is ignored.
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * DensityUtils.density())
			// This always sets the color, so for ph it replaces the night title color set above.
			// #2C344D is used when the named color lookup gives null.
			tvTitle.setTextColor((if (ThemeManager.currentTheme() == "ph") {
				ResourceUtils.getColorByName(
					tvTitle.context, "ph_primary_text".addAppearanceSuffix()
				)
			} else null) ?: Color.parseColor("#2C344D"))


			// 2.3 NestedScrollView 上边距 8dp
			nsv.apply {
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
		b.recyclerView.apply {
			layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
			adapter = this@DepositDiscountComponent.adapter
			// 3.2 给 adapter 绑定数据
			this@DepositDiscountComponent.adapter.updateData(items, amountInput)
			// 3.3 给 adapter 添加 click callback
			this@DepositDiscountComponent.adapter.setCallback(object : DiscountAdapter.AdapterCallback {

				override fun onItemExpanded(row: Int, col: Int) {
					// Posting makes the listener run after this click is handled, not inside it.
					b.nsv.post {
						listener?.onItemSelected(row, col)
					}
				}

				override fun onPrizeSelected(rechAct: RechargeConfigOutput.RechAct, subTitle: String) {
					onShowDialog(rechAct, subTitle)
				}

				override fun onItemChecked(selected: RechargeConfigOutput.RechAct, position: Int) {
					// If the item reports checked, the selection is cleared. Otherwise the item
					// becomes the selection, and a toast warns when the amount is below its
					// minimum.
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

				override fun onDetailClicked(rechAct: RechargeConfigOutput.RechAct, position: Int) {
					onShowGarreLinDialog.invoke(rechAct, position)
				}

			})
		}
	}


	fun updateDepositAmount(depositAmount: String) {
		this@DepositDiscountComponent.amountInput = depositAmount
		adapter.updateData(items, depositAmount)
	}

	// -------------------------------------------------------------
	// 4. 数据过滤
	// -------------------------------------------------------------

	fun filterByChannelList(rechActList: List<RechargeConfigOutput.RechAct>, venueChannelName: String?, target: String) {
		// Each channels entry is split on "," and compared whole, with no trimming. A null or
		// empty channels value matches every channel.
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
		// This must run before updateData. clearChecked resets only the adapter's old list, so new
		// objects keep their own checked flags.
		resetSelection()
		// 5.2 给 adapter 绑定数据
		adapter.updateData(items, amountInput)
		if (items.isNotEmpty()) {
			show()
		} else {
			hide()
		}
	}

	fun filterByChannel(rechActList: List<RechargeConfigOutput.RechAct>, selectedPlatform: String?, target: String = "") {
		// This matches selectedPlatform as a substring of the raw channels string. A null platform
		// becomes "" and matches any non-null channels.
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
			if (prizeList.isNullOrEmpty()) return true
			// 只检查兜底奖励
			val pool = prizeList.minByOrNull { it.requireAmount?.toDoubleOrNull() ?: Int.MAX_VALUE.toDouble() }
			val amount = pool?.requireAmount?.toDoubleOrNull() ?: 0.0
			val depositAmount = NumberStrings.normalizeNumber(amountInput).toDouble()

			//当金额为空或0时，不检查存款金额，直接返回true
			if (amountInput.isNotEmpty() && depositAmount != 0.0 && depositAmount < amount) {
				return false // 存款金额小于优惠活动的最低要求
			}
		}
		return true
	}


	/*************************************************优惠适配器**************************************************/
	@SuppressLint("NotifyDataSetChanged")
	class DiscountAdapter() :
		RecyclerView.Adapter<RecyclerView.ViewHolder>() {
// -------------------------------------------------------------
// 1. 属性 & 构造
// -------------------------------------------------------------
		interface AdapterCallback {
			fun onItemExpanded(row: Int, col: Int)
			fun onPrizeSelected(rechAct: RechargeConfigOutput.RechAct, subTitle: String)
			/** 选中/反选 */
			fun onItemChecked(selected: RechargeConfigOutput.RechAct, position: Int)
			fun onDetailClicked(rechAct: RechargeConfigOutput.RechAct, position: Int)
		}

		private val items = mutableListOf<RechargeConfigOutput.RechAct>()
		private var callback: AdapterCallback? = null
		// 两种 item 的视图类型
		private var selectedPosition = 0
		private val columns = 1
		private var depositAmount = "0"

		// -------------------------------------------------------------
		// 3. 工具方法
		// -------------------------------------------------------------
		fun clearChecked() {
			// This does not notify the adapter. The caller follows it with updateData.
			items.forEach {
				it.checked = false
			}
		}

		/**
		 * Update adapter data.
		 */
		@SuppressLint("NotifyDataSetChanged")
		fun updateData(data: List<RechargeConfigOutput.RechAct>, depositAmount: String) {
			this.depositAmount = depositAmount
			items.clear()
			// The adapter keeps its own sorted copy, so callback positions index this order, not
			// the component's items.
			items.addAll(data.sortedWith(RechActComparator()))
			notifyDataSetChanged()
		}

		fun setCallback(callback: AdapterCallback?) {
			this.callback = callback
		}

		// -------------------------------------------------------------
		// 5. RecyclerView.Adapter implementation
		// -------------------------------------------------------------

		inner class DiscountViewHolder(val binding: ItemDepositPromotionBinding) :
			RecyclerView.ViewHolder(binding.root) {
			var label: String = ""
			var index: Int = 0
		}

		override fun getItemCount(): Int = items.size

		/**
		 * The fields columns (1) and selectedPosition (0) serve as the view type ids. Type 1 uses
		 * ItemDepositPromotionBinding, and type 0 uses DiscountItemBinding.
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
					// Unknown view types get an empty View, and onBindViewHolder skips them.
					object : RecyclerView.ViewHolder(View(parent.context)) {}
				}
			}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			if (holder is DiscountViewHolder2) {
				holder.bind(position)
			} else if (holder is DiscountViewHolder) {
				holder.bind(position)
			}

		}

	} // ---- end adapter ----

}
