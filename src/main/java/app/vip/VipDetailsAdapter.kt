/*
 * Shows a list of VipDetail entries in a RecyclerView, with one inflated VipDetailItemBinding row
 * per entry. onCreateViewHolder inflates the row, and onBindViewHolder passes the position to
 * VipViewHolder.bind, which reads that entry from the adapter's list and fills the row. Sizes and
 * margins are set in code through the private dp extension. Subtitle, description and features are
 * each hidden when null or empty, and features are shown as numbered child rows.
 */
package app.vip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.databinding.VipDetailItemBinding
import com.fuzh.vnsx3.vnsxv3.databinding.VipFeatureItemBinding
import model.VipDetail
import display.DensityUtils
import ext.setMargins
import ext.setSize
import kotlin.math.roundToInt

// Converts dp to pixels; a non-zero result below one pixel is rounded up to one.
private val Int.dp: Int
    get() {
        // With a density of 0.3, 1 becomes 0.3, which would round to 0, so it is raised to 1
        // instead. Zero and negative results keep their computed value.
        val px = this * DensityUtils.getDensity()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

class VipDetailsAdapter(private val vipDetails: List<VipDetail>) :
    RecyclerView.Adapter<VipDetailsAdapter.VipViewHolder>() {

    inner class VipViewHolder(val binding: VipDetailItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            val topMargin = 4.dp
            // Only the final row gets the larger 32dp bottom margin, and every other row gets
            // 12dp.
            val bottomMargin = if (position == vipDetails.lastIndex) {
                32.dp
            } else {
                12.dp
            }
            binding.root.setMargins(0, topMargin, 0, bottomMargin)

            binding.divider.setSize(width = 20.dp, height = 20.dp)
            binding.divider.setBackgroundResource(vipDetails[position].background)

            binding.title.text = vipDetails[position].title
            binding.title.setMargins(left = 8.dp)

            // Visibility is set in both branches because holders are reused, so a row hidden for
            // one entry must be shown again for the next.
            if (vipDetails[position].subtitle.isNullOrEmpty()) {
                binding.subtitle.visibility = View.GONE
            } else {
                binding.subtitle.visibility = View.VISIBLE
                binding.subtitle.text = vipDetails[position].subtitle
                binding.subtitle.setMargins(top = 8.dp)
            }

            if (vipDetails[position].description.isNullOrEmpty()) {
                binding.description.visibility = View.GONE
            } else {
                binding.description.visibility = View.VISIBLE
                binding.description.text = vipDetails[position].description
                binding.description.setMargins(top = 10.dp)
            }

            if (vipDetails[position].features.isNullOrEmpty()) {
                binding.features.visibility = View.GONE
            } else {
                // A reused holder still contains the feature rows from its previous entry. Without
                // clearing them, rows would pile up on each bind.
                binding.features.removeAllViews()
                binding.features.visibility = View.VISIBLE
                binding.features.setMargins(top = 6.dp)
                vipDetails[position].features?.forEachIndexed { featureIndex, feature ->

                    val vipFeatureItemBinding: VipFeatureItemBinding = VipFeatureItemBinding.inflate(
                        LayoutInflater.from(binding.features.context),
                        binding.features,
                        false
                    )

                    vipFeatureItemBinding.root.setMargins(top = 2.dp)
                    // Numbering starts at one, so a featureIndex of 0 shows "1. ".
                    vipFeatureItemBinding.indexText.text = "${featureIndex + 1}. "
                    vipFeatureItemBinding.featureText.text = feature

                    binding.features.addView(vipFeatureItemBinding.root)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipViewHolder {
        val binding = VipDetailItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return VipViewHolder(binding)
    }

    override fun onBindViewHolder(holder: VipViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int = vipDetails.size


}
