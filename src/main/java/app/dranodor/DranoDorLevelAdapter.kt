/*
 * Shows a table of level settings in a RecyclerView, one row per DranoDorLevelSetting with its
 * required amount and rescue amount. submitData replaces the list and the table type together and
 * redraws every row. Each bind reads that shared tableType to pick the value suffix, the column
 * widths and whether the inner border shows. Row height and divider widths are fixed once per
 * holder.
 */
package app.dranodor

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.common.formatAmount as toMoneyString
import app.databinding.DranoDorLevelBinding
import display.DensityUtils
import app.res.ColorIds
import ext.setHeight
import extensions.updateWidth as setLayoutWidth
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RescueFundOutput.DranoDorLevelSetting
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.relief_fund.TableType

class DranoDorLevelAdapter :
    RecyclerView.Adapter<DranoDorLevelAdapter.LevelViewHolder>() {

    private var tableType: TableType = TableType.FIXED
    private val items = mutableListOf<DranoDorLevelSetting>()

    /**
     * Type and list are stored before notifyDataSetChanged, so the full rebind sees the new
     * layout. An empty list gives zero rows.
     */
    fun submitData(type: TableType, list: List<DranoDorLevelSetting>) {
        tableType = type
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        val binding = DranoDorLevelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LevelViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        holder.bindLevel(items[position], position)
    }

    inner class LevelViewHolder(private val binding: DranoDorLevelBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Runs once per created holder, and recycled holders keep these sizes, so nothing here
            // may depend on row data or tableType.
            binding.cl.setHeight(45.dpInt)
            binding.view1.setLayoutWidth(1.dpInt)
            binding.view1.setBackgroundResource(ColorIds.divider)
            binding.vBorderDranoDor.setLayoutWidth(1.dpInt)
            binding.vBorderDranoDor.setBackgroundResource(ColorIds.divider)
        }

        fun bindLevel(data: DranoDorLevelSetting, position: Int) {
            with(binding) {
                // Even positions are fully opaque and odd ones 0.96, giving alternating stripes.
                root.alpha = if (position % 2 == 0) 1.0f else 0.96f
                // A null requireAmount shows as a formatted "0" rather than blank.
                tvLevel.text = "≧ ${(data.requireAmount ?: "0").toMoneyString(0)}"
                tvValue.text = if (tableType == TableType.PERCENTAGE) {
                    "${(data.rescueAmount ?: "0").toMoneyString(0)}%"
                } else {
                    (data.rescueAmount ?: "0").toMoneyString(0)
                }
                // Widths are set again on every bind because a recycled holder may still carry
                // widths from the other table type. Percentage rows use 134 + 75 dp with the
                // border shown; fixed rows use 167 + 167 dp.
                when (tableType) {
                    TableType.PERCENTAGE -> {
                        tvLevel.setWidth(134.dpInt)
                        tvValue.setWidth(75.dpInt)
                        vBorderDranoDor.isVisible = true
                    }

                    TableType.FIXED -> {
                        tvLevel.setWidth(167.dpInt)
                        tvValue.setWidth(167.dpInt)
                        vBorderDranoDor.isVisible = false
                    }
                }
            }
        }
    }
}

// dp to px; a positive value below one pixel is rounded up to 1
private val Int.dpInt: Int
    get() {
        // At density 2.75, 45 dp gives 123.75, which rounds to 124 px.
        val px = this * DensityUtils.getDensity()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }
