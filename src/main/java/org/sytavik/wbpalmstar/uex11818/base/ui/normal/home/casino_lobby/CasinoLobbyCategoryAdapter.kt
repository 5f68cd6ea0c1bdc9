/*
 * Shows the casino lobby's categories as a RecyclerView list, each item pairing a category type
 * with a count. The selected category is kept in CasinoLobbyService.currentLobbyCategoryType, not
 * in the adapter. Binding marks the matching row selected, and a click writes the new type there,
 * calls onCategorySelected and redraws every row. SOLAIRE gets its own layout and holder that
 * shows only artwork and a count. Every other type shares a holder with an icon, a title and a
 * count. Each holder sets its sizes and fonts once when created and reapplies colors or images
 * both on bind and from a coroutine.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fx.launch
import fx.load
import fx.ViewUtils.setPadding
import ext.setSize
import kotlinx.coroutines.Dispatchers
import or.dp
import or.setFontWeight
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.data.service.CasinoLobbyService
import app.common.trackClick as track
import ro.R
import tt.normalColor
import tt.selectedColor
import com.fuzh.vnsx3.vnsxv3.databinding.ItemLobbyCategoryBinding
import com.fuzh.vnsx3.vnsxv3.databinding.ItemSolaireCategoryBinding

class CasinoLobbyCategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each pair is a category type and the count shown after it in parentheses; setItems replaces
     * the whole list.
     */
    val items: MutableList<Pair<LobbyCategoryType, Int>> = ArrayList()

    /**
     * Called after the service's current category has been changed and before the rows are
     * redrawn; the default does nothing.
     */
    var onCategorySelected: () -> Unit = {}

    init {
        // Ids are the enum ordinal (see getItemId), so each type should appear only once in items
        // or two rows would share one id.
        setHasStableIds(true)
    }

    // Every category type has its own view type, so the holder is chosen by the item's type.
    override fun getItemViewType(position: Int): Int {
        // An out-of-range position gives -1, which onCreateViewHolder maps to the plain holder;
        // for example SOLAIRE has ordinal 2, so view type 2 picks SolaireViewHolder.
        return items.getOrNull(position)?.first?.ordinal ?: -1
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // Uses the same ordinal as the view type; a missing position falls back to the base class
        // id.
        return items.getOrNull(position)?.first?.ordinal?.toLong() ?: super.getItemId(position)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<Pair<LobbyCategoryType, Int>>) {
        // The list is cleared before copying so no earlier entries remain; every row is then
        // rebound.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the category's ordinal, so this looks up the category type; an unknown type
        // gets the plain category holder.
        return when (LobbyCategoryType.values().getOrNull(viewType)) {
            LobbyCategoryType.SOLAIRE -> {
                ItemSolaireCategoryBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ).run {
                    SolaireViewHolder(this, parent)
                }
            }

            else -> {
                ItemLobbyCategoryBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ).run {
                    CategoryViewHolder(this, parent)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getOrNull(position) ?: return
        // Selection is recomputed from the service on each bind, which is why the click handlers
        // redraw every row and not just the clicked one.
        holder.itemView.isSelected =
            item.first == CasinoLobbyService.currentLobbyCategoryType
        when (holder) {
            is CategoryViewHolder -> {
                holder.bindColors()
                holder.binding.apply {
                    // The icon name comes from the lowercase enum name, so HIGH_ODDS gives
                    // ic_lobby_category_high_odds before the suffixes are added; the second
                    // address adds "_default" in place of the skin color suffix.
                    ivCategory.load(
                        OnlineResourceManager.staticCasinoLobby(
                            addSkinColorSuffixWithNoFilter(
                                addAppearanceSuffix(
                                    "ic_lobby_category_${item.first.name.lowercase()}"
                                )
                            )
                        ),
                        OnlineResourceManager.staticCasinoLobby(
                            addAppearanceSuffix(
                                "ic_lobby_category_${item.first.name.lowercase()}"
                            ) + "_default"
                        )
                    )
                    tvTitle.apply {
                        setText(item.first.stringResId)
                        // isSelected here is the title's own state, which the itemView assignment
                        // above passes down to child views, so a selected row gets weight 500 and
                        // the others 400.
                        setFontWeight(this, if (isSelected) 500 else 400)
                    }
                    // GOOD_ROAD shows no count; any other type with a count of 12 shows "(12)".
                    tvCount.text = if (item.first == LobbyCategoryType.GOOD_ROAD) {
                        ""
                    } else {
                        "(${item.second})"
                    }
                }
            }

            is SolaireViewHolder -> {
                holder.bindImages()
                holder.binding.apply {
                    // The Solaire row always shows its count.
                    tvCount.text = "(${item.second})"
                }
            }
        }
    }

    /**
     * Ordinals serve as view types and item ids, so reordering the entries changes both; SOLAIRE
     * holds 0 because its holder never sets a title.
     */
    enum class LobbyCategoryType(val stringResId: Int) {
        GOOD_ROAD(R.string.casino_lobby_category_good_road),
        GAME(R.string.casino_lobby_category_game),
        SOLAIRE(0),
        SEXY_BACCARAT(R.string.casino_lobby_category_sexy_baccarat),
        HIGH_ODDS(R.string.casino_lobby_category_high_odds),
        COLOR_DISC(R.string.casino_lobby_category_color_disc)
    }

    inner class CategoryViewHolder(
        val binding: ItemLobbyCategoryBinding,
        val viewGroup: ViewGroup
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.run {
                setSize(this, 70.dp, 40.dp)
                setOnClickListener {
                    // bindingAdapterPosition is -1 while the holder is not bound, and getOrNull
                    // then returns null, so the click is ignored.
                    val item = items.getOrNull(bindingAdapterPosition) ?: return@setOnClickListener
                    // Clicking the category that is already selected neither tracks nor calls
                    // back.
                    if (item.first == CasinoLobbyService.currentLobbyCategoryType) return@setOnClickListener
                    track(it)
                    // The service is updated first so that both the callback and the redraw see
                    // the new category.
                    CasinoLobbyService.currentLobbyCategoryType = item.first
                    onCategorySelected()
                    notifyDataSetChanged()
                }
            }
            binding.ivCategory.run {
                setSize(this, 20.dp, 20.dp)
                setPadding(this, top = 2.dp)
            }
            binding.tvTitle.run {
                setPadding(this, bottom = 4.dp)
                setFontWeight(this, 400)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
                // The title shrinks from 12.dp down to 1 in steps of 1 to fit; unit 0 is
                // TypedValue.COMPLEX_UNIT_PX, the same unit as the text size above.
                setAutoSizeTextTypeUniformWithConfiguration(1, 12.dp, 1, 0)
            }
            binding.tvCount.run {
                setFontWeight(this, 400)
                setPadding(this, left = 47.dp, top = 2.dp)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dp<Float>())
            }
            // Colors are also applied from a coroutine launched through the parent view on the
            // main dispatcher, not only on each bind.
            viewGroup.launch(Dispatchers.Main) {
                bindColors()
            }
        }

        fun bindColors() {
            binding.run {
                // ColorStateList uses the first state set that matches, so a row that is not
                // selected gets normalColor and a selected row gets selectedColor.
                tvTitle.setTextColor(
                    ColorStateList(
                        arrayOf(
                            intArrayOf(
                                -android.R.attr.state_selected
                            ),
                            intArrayOf(
                                android.R.attr.state_selected
                            )
                        ),
                        intArrayOf(
                            normalColor(),
                            selectedColor()
                        )
                    )
                )
                // The count keeps the normal color whether or not the row is selected.
                tvCount.setTextColor(normalColor())
            }
        }
    }

    inner class SolaireViewHolder(
        val binding: ItemSolaireCategoryBinding,
        val viewGroup: ViewGroup
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.run {
                setSize(this, 70.dp, 40.dp)
                setOnClickListener {
                    // This holder is only created for the SOLAIRE view type, so it checks the
                    // service against SOLAIRE directly instead of looking up its position.
                    if (CasinoLobbyService.currentLobbyCategoryType == LobbyCategoryType.SOLAIRE) return@setOnClickListener
                    track(it)
                    CasinoLobbyService.currentLobbyCategoryType = LobbyCategoryType.SOLAIRE
                    onCategorySelected()
                    notifyDataSetChanged()
                }
            }
            binding.run {
                tvCount.apply {
                    setFontWeight(this, 400)
                    setPadding(this, left = 47.dp, top = 2.dp)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dp<Float>())
                }
            }
            // Unlike the plain holder, this launch passes no dispatcher.
            viewGroup.launch {
                bindImages()
            }
        }

        fun bindImages() {
            binding.run {
                // The selected artwork is passed first and the normal artwork second; neither
                // address gets the skin color suffix.
                ivCategory.load(
                    OnlineResourceManager.staticCasinoLobby(
                        addAppearanceSuffix(
                            "img_lobby_category_solaire_selected"
                        )
                    ),
                    OnlineResourceManager.staticCasinoLobby(
                        addAppearanceSuffix(
                            "img_lobby_category_solaire_normal"
                        )
                    )
                )
            }
        }
    }
}
