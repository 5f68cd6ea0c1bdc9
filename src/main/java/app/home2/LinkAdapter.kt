package app.home2

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.ClickTracker
import link.LinkIcon

/** A social link of the home screen: its network's icon and the address it opens. */
data class LinkEntity(val icon: LinkIcon, val url: String)

/** The row of social-link icons under the home categories; a tap hands on the link's address. */
class CategoryAdapter(private val onClick: (String) -> Unit) : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    private val links = mutableListOf<LinkEntity>()

    class Holder(val icon: ImageView) : RecyclerView.ViewHolder(icon)

    fun setData(list: List<LinkEntity>) {
        links.clear()
        links.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = links.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(parent.height.coerceAtLeast(48), ViewGroup.LayoutParams.MATCH_PARENT)
        }
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val link = links[position]
        holder.icon.setImageResource(link.icon.iconRes)
        holder.icon.contentDescription = link.icon.name
        holder.icon.setOnClickListener {
            ClickTracker.track(it)
            onClick(link.url)
        }
    }
}
