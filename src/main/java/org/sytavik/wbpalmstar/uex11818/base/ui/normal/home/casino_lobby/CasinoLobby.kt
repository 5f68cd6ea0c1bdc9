/*
 * Shows the casino lobby's live tables in one of two sections that share one binding, chosen by
 * the service's current category: the good-road section or the section for any other category.
 * Both sections are built with the lobby and wire their lists at once. refresh() reads the
 * category, switches which layout is visible on the main thread, then runs the refresher for that
 * section. Each section fetches its tables from CasinoLobbyService and passes them to the common
 * show(), which fills that section's adapter and sets the one empty label both sections share. A
 * tapped row hands its table to the caller's onTableClick.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.service.CasinoLobbyService
import org.sytavik.wbpalmstar.uex11818.base.databinding.FragmentCasinoLobbyBinding
import org.sytavik.wbpalmstar.uex11818.base.databinding.ItemLobbyTableBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.CasinoLobbyGameTablesResponse.Table
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby.CasinoLobbyCategoryAdapter.LobbyCategoryType
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby.GoodRoadCategoryAdapter.GoodRoadType

/**
 * The casino lobby's table lists under its category bar: the first section lists the good-road
 * tables under their filter chips, the second the tables of the current category. The lobby
 * shows the section of the current category and refreshes it when the tables load again.
 */
class CasinoLobby(
    private val binding: FragmentCasinoLobbyBinding,
    private val scope: LifecycleCoroutineScope,
    private val onTableClick: (Table) -> Unit,
) {
    /**
     * Both sections are built with the lobby, so their lists and the chip callback are wired
     * before the first refresh.
     */
    val firstSection = CasinoLobbyFirstSection()
    val secondSection = CasinoLobbySecondSection()

    /** Shows the current category's section with its tables. */
    suspend fun refresh() {
        // The category is read once, so the visibility switch and the refresher chosen below
        // agree.
        val goodRoad = CasinoLobbyService.currentLobbyCategoryType == LobbyCategoryType.GOOD_ROAD
        // View changes run on the main thread, so refresh() can be called from any dispatcher.
        withContext(Dispatchers.Main) {
            binding.llGoodRoad.isVisible = goodRoad
            binding.llTables.isVisible = !goodRoad
        }
        if (goodRoad) LobbySectionRefresher(firstSection)() else SecondLobbySectionRefresher(secondSection)()
    }

    inner class CasinoLobbyFirstSection {
        private val chipAdapter = GoodRoadCategoryAdapter()
        private val tableAdapter = TableAdapter()

        init {
            binding.rvGoodRoad.layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
            binding.rvGoodRoad.adapter = chipAdapter
            binding.rvGoodRoadTables.layoutManager = LinearLayoutManager(binding.root.context)
            binding.rvGoodRoadTables.adapter = tableAdapter
            // A changed filter lists the matching tables again.
            chipAdapter.resetCallback = { scope.launch { LobbySectionRefresher(this@CasinoLobbyFirstSection)() } }
            CasinoGradientBackgroundSetter(binding.llGoodRoad)()
            LobbyTextColorApplier(binding.tvGoodRoadTitle)()
            // This helper runs on the IO dispatcher, off the main thread.
            scope.launch(Dispatchers.IO) { LobbyBackgroundLoader(binding.tvGoodRoadTitle)() }
        }

        /**
         * Always lists the good-road tables, whatever category is current.
         */
        suspend fun refresh() = show(tableAdapter, CasinoLobbyService.tablesOf(LobbyCategoryType.GOOD_ROAD))
    }

    inner class CasinoLobbySecondSection {
        private val tableAdapter = TableAdapter()

        init {
            binding.rvTables.layoutManager = LinearLayoutManager(binding.root.context)
            binding.rvTables.adapter = tableAdapter
            scope.launch(Dispatchers.IO) { SecondLobbyBackgroundLoader(binding.tvTablesTitle)() }
        }

        suspend fun refresh() {
            val type = CasinoLobbyService.currentLobbyCategoryType
            withContext(Dispatchers.Main) {
                // A stringResId of 0 names no resource, so the category's enum name is shown
                // instead.
                if (type.stringResId != 0) binding.tvTablesTitle.setText(type.stringResId) else binding.tvTablesTitle.text = type.name
            }
            show(tableAdapter, CasinoLobbyService.tablesOf(type))
        }
    }

    private suspend fun show(adapter: TableAdapter, tables: List<Table>) = withContext(Dispatchers.Main) {
        adapter.submit(tables)
        // tvEmpty belongs to the whole binding, so whichever section was shown last decides
        // whether it is visible.
        binding.tvEmpty.isVisible = tables.isEmpty()
    }

    /** A list of live tables; a tap opens the table's game. */
    inner class TableAdapter : RecyclerView.Adapter<TableAdapter.Holder>() {
        private val tables = mutableListOf<Table>()

        @SuppressLint("NotifyDataSetChanged")
        fun submit(list: List<Table>) {
            // The given list is copied, so later changes to the caller's list do not reach the
            // adapter; notifyDataSetChanged then redraws every row.
            tables.clear()
            tables.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = tables.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemLobbyTableBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val table = tables[position]
            with(holder.binding) {
                // A table without a name shows its table number.
                tvTableName.text = table.tableName ?: table.tableNo
                // Each road must equal a GoodRoadType entry's name exactly, and unmatched ones are
                // dropped: roads of one known and one unknown name give a single label. A null or
                // empty list gives empty text.
                tvGoodRoads.text = table.goodRoads.orEmpty().mapNotNull { road ->
                    GoodRoadType.entries.firstOrNull { it.name == road }?.let { root.context.getString(it.stringResId) }
                }.joinToString(", ")
                // A missing online count is shown as 0.
                tvOnline.text = root.context.getString(com.fuzh.vnsx3.vnsxv3.R.string.casino_lobby_online, table.online ?: 0)
                // The listener is set on every bind, so a recycled row opens the table it now
                // shows.
                root.setOnClickListener { onTableClick(table) }
            }
        }

        inner class Holder(val binding: ItemLobbyTableBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
