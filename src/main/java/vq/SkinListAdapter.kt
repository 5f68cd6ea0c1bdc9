package vq

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.databinding.ItemSkinBinding
import fx.ResourceUtils
import org.sytavik.wbpalmstar.uex11818.base.model.data.SkinStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.changeSkin

/**
 * The skins the user can pick (SystemSettingsActivity): a swatch of each skin's primary colour with
 * its name; the picked one is marked. A tap makes that skin the settings' skin and hands its name to
 * [onSelect].
 */
class SkinListAdapter(private val onSelect: (String) -> Unit) : RecyclerView.Adapter<SkinListAdapter.Holder>() {

    private val skins = SkinStyle.values().toList()
    private var selected = 0

    class Holder(val binding: ItemSkinBinding) : RecyclerView.ViewHolder(binding.root)

    fun selectIndex(index: Int) {
        val old = selected
        selected = index
        notifyItemChanged(old)
        notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSkinBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val skin = skins[position]
        val context = holder.binding.root.context
        ResourceUtils.getColorByName(context, "skinPrimary${skin.name}")?.let { holder.binding.vSwatch.setBackgroundColor(it) }
        holder.binding.tvSkinName.text = skin.name
        holder.binding.ivSelected.isSelected = position == selected
        holder.binding.root.setOnClickListener {
            selectIndex(holder.bindingAdapterPosition)
            onSelect(changeSkin(skin.name))
        }
    }

    override fun getItemCount(): Int = skins.size
}
