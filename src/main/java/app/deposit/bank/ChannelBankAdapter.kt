/*
 * Lists payment channels, each row holding its own nested three-column grid of banks from
 * BankSelectAdapter. A tap on a bank in any inner grid is forwarded to the one listener of this
 * adapter. setData replaces the whole list. A partial rebind that carries a ChannelBankEntity
 * payload only moves the inner selection to that entity's first enabled bank, and leaves the grid
 * as it is.
 */
package app.deposit.bank

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ChannelBankItemBinding
import app.deposit.entity.BankEntity
import app.deposit.entity.ChannelBankEntity
import math.MathUtils
import display.DensityUtils
import decoration.GridSpacingDecoration

class ChannelBankAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Defaults to a no-op, so taps before a real listener is assigned are dropped. The field is read
   * at tap time, so replacing it later affects grids that are already bound.
   */
  var listener: BankListener = NoOpBankListener()

  private val items = mutableListOf<ChannelBankEntity>()

  override fun getItemCount(): Int {
    return items.size
  }

  @SuppressLint("NotifyDataSetChanged")
  fun setData(list: List<ChannelBankEntity>) {
    items.clear()
    items.addAll(list)
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val context = parent.context
    val inflater = LayoutInflater.from(context)
    val binding = ChannelBankItemBinding.inflate(inflater, parent, false)
    return BankViewHolder(binding)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder) {
      is BankViewHolder -> {
        holder.bind(position)
      }
    }
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>
  ) {
    // Without payloads, the row is rebuilt in full.
    if (payloads.isEmpty()) {
      onBindViewHolder(holder, position)
    } else {
      // Only the last payload is used. Every payload is expected to be a ChannelBankEntity, or the
      // cast throws.
      val lastPayload = payloads.last() as ChannelBankEntity
      when (holder) {
        is BankViewHolder -> {
          holder.selectFirstEnabled(lastPayload)
        }
      }
    }
  }

  inner class BankViewHolder(val binding: ChannelBankItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(position: Int) {
      val item = items[position]
      // Each full bind installs a fresh layout manager and a new inner adapter, so no state from a
      // recycled row carries over.
      binding.rvBanks.layoutManager = GridLayoutManager(binding.rvBanks.context, 3)
      val adapter = BankSelectAdapter()
      adapter.setItemClickListener(object : BankSelectAdapter.BankItemListener {
        override fun onItemClick(entity: BankEntity, position: Int) {
          listener.onBankSelected(entity)
        }

      })
      adapter.setData(item.banks)
      binding.rvBanks.adapter = adapter
      // Recycled inner RecyclerViews keep their decorations, so the spacing is added only once;
      // adding it on every bind would stack the gaps.
      if (binding.rvBanks.itemDecorationCount == 0) {
        // Scaled sizes between 0 and 1 px are rounded up to 1 px
        val hSpacingPx = DensityUtils.density() * 4
        // At density 0.2, 4 dp is 0.8 px, which becomes 1 px. At density 2, it gives 8 px.
        val hSpacing = MathUtils.roundToInt(if (hSpacingPx > 0f && hSpacingPx < 1f) 1f else hSpacingPx)
        val vSpacingPx = 4 * DensityUtils.density()
        val vSpacing = MathUtils.roundToInt(if (vSpacingPx > 0f && vSpacingPx < 1f) 1f else vSpacingPx)
        val paddingPx = DensityUtils.density() * 8
        val padding = MathUtils.roundToInt(if (paddingPx > 0f && paddingPx < 1f) 1f else paddingPx)
        val topOffsetPx = 8 * DensityUtils.density()
        val topOffset = MathUtils.roundToInt(if (topOffsetPx > 0f && topOffsetPx < 1f) 1f else topOffsetPx)
        binding.rvBanks.addItemDecoration(
          GridSpacingDecoration(hSpacing, vSpacing, padding, topOffset)
        )
      }
    }

    fun selectFirstEnabled(entity: ChannelBankEntity) {
      // Needs a full bind to have run first, so that the inner adapter is a BankSelectAdapter.
      val adapter = binding.rvBanks.adapter as BankSelectAdapter
      // If no bank is enabled, null is passed to the inner adapter.
      adapter.updateSelection(entity.banks.firstOrNull { it.isEnabled() })
    }
  }

  class NoOpBankListener : BankListener {
    override fun onBankSelected(entity: BankEntity) {}
  }

  interface BankListener {
    fun onBankSelected(entity: BankEntity)
  }
}
