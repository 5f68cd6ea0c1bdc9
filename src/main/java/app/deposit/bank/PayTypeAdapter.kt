/*
 * Shows pay types as selectable tabs, one per map entry in the map's iteration order. setPayTypes
 * rebuilds the sections, marks the first as selected and reports it to the listener at once. A
 * listener set afterwards misses that first callback. A tap clears every section's flag, selects
 * the tapped one, reports it and redraws all rows. The selected flag on each PayTypeSection is the
 * only selection state, and bind copies it into the tab view.
 */
package app.deposit.bank

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.appearance.ThemeManager
import app.databinding.PayTypeItemBinding
import app.deposit.entity.ChannelBankEntity
import math.MathUtils
import app.res.ColorIds
import res.StringResources
import display.DensityUtils
import fx.ViewUtils
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.fragment.FiatDepositFragment

class PayTypeAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  var listener: PayTypeListener = NoOpPayTypeListener()

  private val groups = mutableListOf<PayTypeSection>()

  fun setPayTypes(map: Map<FiatDepositFragment.PayType, List<ChannelBankEntity>>) {
    groups.clear()
    map.forEach { (k, v) ->
      PayTypeSection().also {
        it.payType = k
        it.banks = v
        groups.add(it)
      }
    }

    // An empty map leaves nothing selected and fires no callback.
    if (groups.isNotEmpty()) {
      groups.first().selected = true
      listener.onPayTypeSelected(groups.first())
    }
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int = groups.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val context = parent.context
    val inflater = LayoutInflater.from(context)
    val binding = PayTypeItemBinding.inflate(inflater, parent, false)
    return PayTypeViewHolder(binding)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder) {
      is PayTypeViewHolder -> holder.bind(position)
    }
  }

  inner class PayTypeViewHolder(val binding: PayTypeItemBinding) : RecyclerView.ViewHolder(binding.root) {

    init {
      // Scaled sizes between 0 and 1 px are rounded up to 1 px
      val heightPx = 32 * DensityUtils.density()
      val h = MathUtils.roundToInt(if (heightPx > 0f && heightPx < 1f) 1f else heightPx)
      val widthPx = 100 * DensityUtils.density()
      val w = MathUtils.roundToInt(if (widthPx > 0f && widthPx < 1f) 1f else widthPx)
      ViewUtils.setSize(binding.tvPaymentType, w, h)

      val leftPx = DensityUtils.density() * 4
      val left = MathUtils.roundToInt(if (leftPx > 0f && leftPx < 1f) 1f else leftPx)
      val rightPx = 4 * DensityUtils.density()
      val right = MathUtils.roundToInt(if (rightPx > 0f && rightPx < 1f) 1f else rightPx)
      ViewUtils.setMargins(binding.tvPaymentType, left = left, right = right)
      // Applied once per holder, when it is created, not on each bind.
      if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
        binding.tvPaymentType.setTextColor(itemView.context.getColor(ColorIds.payTypeTextNight))
      }
      binding.root.setOnClickListener {
        // Ignores taps while the holder has no adapter position.
        if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
        clearSelection()
        groups[adapterPosition].selected = true
        binding.tvPaymentType.isSelected = groups[adapterPosition].selected
        listener.onPayTypeSelected(groups[adapterPosition])
        // A full redraw is needed so the previously selected tab loses its selected state.
        notifyDataSetChanged()
      }
    }

    fun bind(position: Int) {
      // A section without a pay type gets the default title.
      binding.tvPaymentType.text = itemView.context.getString(groups[position].payType?.tabTitleResource ?: StringResources.defaultPayTypeTitle)
      binding.tvPaymentType.isSelected = groups[position].selected
    }

    /**
     * Sets every section's flag to false, whatever its current value.
     */
    fun clearSelection() {
      groups.forEach {
        if (it.selected) {
          it.selected = false
        } else {
          it.selected = false
        }
      }
    }
  }

  class NoOpPayTypeListener : PayTypeListener {
    override fun onPayTypeSelected(p: PayTypeSection) {}
  }

  /**
   * Filled in by setPayTypes. Only the selected flag changes after that.
   */
  class PayTypeSection() {
    var payType: FiatDepositFragment.PayType? = null
    var selected = false
    var banks: List<ChannelBankEntity> = ArrayList()
  }

  interface PayTypeListener {
    fun onPayTypeSelected(p: PayTypeSection)
  }
}
