/*
 * updateItems replaces the rows and records which tab they belong to. A tap on a row then goes to
 * the listener of that tab. Images load from the config's resource host joined with each
 * promotion's image path.
 */
package promotion

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import bp.PromotionCategoryListener
import com.fuzh.vnsx3.vnsxv3.databinding.ItemPromotionBinding
import ext.loadImage
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.Promotion
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.PromotionType

/**
 * The promotions of the General or Recommended tab: each row shows the promotion's picture and
 * name (a dot while unread); a tap goes to the listener of the tab the list was given for.
 */
class PromotionAdapter : RecyclerView.Adapter<PromotionAdapter.ViewHolder>() {

    private val items = ArrayList<Promotion>()
    /**
     * Stays GENERAL until updateItems gives a type, so taps before then go to generalListener.
     */
    private var promotionType = PromotionType.GENERAL
    private var generalListener: PromotionCategoryListener<Promotion>? = null
    private var recommendedListener: PromotionCategoryListener<Promotion>? = null

    fun setGeneralListener(listener: PromotionCategoryListener<Promotion>) {
        generalListener = listener
    }

    fun setRecommendedListener(listener: PromotionCategoryListener<Promotion>) {
        recommendedListener = listener
    }

    fun updateItems(promotionType: PromotionType, list: List<Promotion>) {
        this.promotionType = promotionType
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPromotionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            // Falls back to imageText1 when the promotion has no activity name.
            tvTitle.text = item.activityName ?: item.imageText1
            // Only an explicit false shows the dot; a null isRead shows none.
            ivRedDot.isVisible = item.isRead == false
            val image = item.imageUrl1
            ivImage.isVisible = !image.isNullOrEmpty()
            // The path is appended to resServerHost with no separator added, so one of them must
            // carry the slash.
            if (!image.isNullOrEmpty()) ivImage.loadImage(AppConfigManager.appConfig.resServerHost + image)
            root.setOnClickListener {
                // The type is read at tap time, so a later updateItems changes which listener a
                // row already on screen reaches.
                val listener = if (promotionType == PromotionType.RECOMMENDED) recommendedListener else generalListener
                listener?.onSelect(item)
            }
        }
    }

    class ViewHolder(val binding: ItemPromotionBinding) : RecyclerView.ViewHolder(binding.root)
}
