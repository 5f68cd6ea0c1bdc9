/*
 * Fills the favourites row with the games given to setData and keeps its own copy, which a star
 * tap shrinks. Every game shown is a favourite, so each star starts selected. A tap asks
 * onFavoriteClick to unset it (false) in a coroutine of the view's lifecycle scope. Only when that
 * suspend call returns true is the game dropped from the row and handed to onRemoved, so the owner
 * can update the rest of its page.
 */
package app.home.game

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ThirdGameItemBinding
import com.fuzh.vnsx3.vnsxv3.R
import fx.load
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput.ThirdDict
import util.getLifecycleScope

/**
 * The row of favourite games above a firm's games ([GameListAdapter]): a tap opens the game, the
 * star takes it off the favourites and, once that is accepted, out of the row ([onRemoved]).
 */
class ThirdGameAdapter(
    private val type: String,
    private val onItemClick: (ThirdDict) -> Unit,
    private val onFavoriteClick: suspend (ThirdDict, Boolean) -> Boolean,
    private val onRemoved: (ThirdDict?) -> Unit,
) : RecyclerView.Adapter<ThirdGameAdapter.Holder>() {

    private val items = mutableListOf<ThirdDict>()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<ThirdDict>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ThirdGameItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            // Each item is a quarter of the screen width; for example, 1080 px gives 270 px. A
            // view without layout params keeps its size.
            root.layoutParams = root.layoutParams?.apply { width = root.resources.displayMetrics.widthPixels / 4 }
            ivGameIcon.load(
                GameConfigManager.getThirdGameIconUrlWebp(item.gameCategory, item.imageName, item.dictCode),
                placeholder = R.drawable.ic_game_placeholder
            )
            tvName.text = item.gameName
            // The firm tag shows only when the adapter was built with type "NORMAL".
            ivFirmTag.visibility = if (type == "NORMAL") android.view.View.VISIBLE else android.view.View.GONE
            ivFavorite.isSelected = true
            ivGameIcon.setOnClickListener { onItemClick(item) }
            ivFavorite.setOnClickListener { view ->
                view.getLifecycleScope().launch {
                    // A false answer leaves the row as it was.
                    if (onFavoriteClick(item, false)) {
                        items.remove(item)
                        notifyDataSetChanged()
                        onRemoved(item)
                    }
                }
            }
        }
    }

    class Holder(val binding: ThirdGameItemBinding) : RecyclerView.ViewHolder(binding.root)
}
