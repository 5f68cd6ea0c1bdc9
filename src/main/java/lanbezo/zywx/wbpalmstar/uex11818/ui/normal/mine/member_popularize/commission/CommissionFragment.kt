/*
 * Shows a paged list of user names with their commission amounts, loaded through
 * PopularizeViewModel and shown in CommissionAdapter. requestPage builds each request from the
 * shared page counter, the current date type and the search box text. observeResult collects the
 * view model's report list and either replaces or appends rows, depending on the flag carried with
 * each result. Refresh, search and date changes restart at page 1. The adapter's footer asks for
 * the next page whenever it is bound.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.commission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hx.ActivityBindingFactory
import hx.BindingMode
import bt.AppComponent
import viewmodel.MainViewModel
import app.account.PopularizeViewModel
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentCommissionBinding
import dn.LoadMoreListener
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.BaseFPAdapter
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerStatListEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.ResponseUserLowerReportListEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common.UserLowerReportEntity
import app.appearance.ThemeManager as AppearanceManager
import app.common.formatAmount as toAmountString
import base.BaseFragment
import res.IdResources
import wm.LayoutRes
import wm.StringRes
import yj.ColorResolver
import ext.launchAndCollect
import delegate.LazyProperty
import delegate.getValue

class CommissionFragment : BaseFragment(), View.OnClickListener {
    /**
     * Scoped to the host activity, so the loading state set here is shared with the activity's
     * other screens.
     */
    private val mainViewModel: MainViewModel by LazyProperty { _: Fragment ->
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }
    private val factory = AppComponent.viewModelFactory()
    /**
     * Scoped to this fragment and built with the factory created when the fragment is constructed.
     */
    private val popularizeViewModel: PopularizeViewModel by LazyProperty { _: Fragment ->
        ViewModelProvider(this, factory)[PopularizeViewModel::class.java]
    }
    /**
     * Inflated on first access, which is onCreateView returning its root.
     */
    private val binding: FragmentCommissionBinding by LazyProperty { _: Fragment ->
        ActivityBindingFactory.create(
            this,
            FragmentCommissionBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }
    private val adapter: CommissionAdapter = CommissionAdapter(UserLowerReportEntity())
    /**
     * Page numbers start at 1, and the value always holds the last page requested.
     */
    private var page = 1
    /**
     * The date type sent with every request; 0 matches the activity's ALL entry.
     */
    private var dateType = 0

    private fun loadFirstPage() {
        requestPage(false)
    }

    /**
     * Load-more moves the page on by one (page 3 becomes 4), and anything else resets it to 1,
     * before a request for ten rows is built.
     */
    private fun requestPage(isLoadMore: Boolean) {
        if (isLoadMore) {
            page++
        } else {
            page = 1
        }
        val requestEntity = RequestUserLowerStatListEntity().apply {
            this.page = this@CommissionFragment.page
            this.pageSize = 10
            this.type = dateType
            this.reportType = 1
            // Blank text such as "  " leaves userName unset, while any other text is sent exactly
            // as typed.
            if (!binding.searchInput.text.isNullOrBlank()) {
                this.userName = binding.searchInput.text.toString()
            }
        }
        // The flag is passed along and comes back as the first value of the result's Pair.
        popularizeViewModel.queryReportList(requestEntity, isLoadMore)
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            adapter = this@CommissionFragment.adapter
            layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        // The first request starts here, before observeResult begins collecting in onViewCreated.
        loadFirstPage()
        adapter.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore() {
                requestPage(true)
            }
        })
        // Pull-to-refresh reloads from page 1; the Success and Error branches below stop the
        // refresh animation.
        binding.refreshLayout.setOnRefreshListener {
            loadFirstPage()
        }
    }

    private fun observeResult() {
        // Loading turns on the shared loading flag, and Success and Error both turn it off; a null
        // result is ignored.
        popularizeViewModel.reportList.launchAndCollect(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> mainViewModel.setLoading(true)
                is RepoApiResult.Success<*> -> {
                    binding.refreshLayout.finishRefresh()
                    mainViewModel.setLoading(false)
                    val pair =
                        result.data as Pair<Boolean, ResponseUserLowerReportListEntity>?
                    val data = pair?.second
                    // A missing or empty row list clears the adapter and shows the empty layout.
                    // A load-more page that comes back empty keeps the rows already shown.
                    if (data?.rows != null && data.rows!!.size > 0) {
                        binding.emptyLayout.visibility = View.GONE
                        // The total is stored before rows are added, so the footer binding
                        // compares against the new value.
                        adapter.updateTotal(data.total)
                        // The Pair's first value is the isLoadMore flag passed to
                        // queryReportList. True appends the rows and false replaces the list.
                        if (pair!!.first) adapter.addDatas { data.rows } else adapter.setDatas { data.rows }
                    } else if (pair?.first != true) {
                        adapter.clear()
                        binding.emptyLayout.visibility = View.VISIBLE
                    }
                }
                is RepoApiResult.Error -> {
                    // On failure the rows already shown stay in place and only the indicators are
                    // stopped.
                    if (binding.refreshLayout != null) binding.refreshLayout.finishRefresh()
                    mainViewModel.setLoading(false)
                }
                null -> Unit
            }
        }
    }

    private fun initView() {
        // The search icon is the only view routed to onClick.
        binding.search.setOnClickListener(this)
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // The accent resource name keeps the skin name's case, while the search icon name is
        // lowercased.
        ColorResolver.setSkinBackground(binding.memberPopularizeBlockLabel, "skinAccent${skinStyle}Select")
        ColorResolver.setImageByName(binding.search, "icon_search_${skinStyle.lowercase()}")
    }

    /**
     * This is called from the activity's date spinner. It stores the date type used by later
     * requests, including refresh and search, and reloads from the first page. The spinner's first
     * call names the date already loading (ALL): a second first-page load would race the next pages.
     */
    fun filterByDate(date: Int) {
        if (date == dateType) return
        this.dateType = date
        loadFirstPage()
    }

    override fun onClick(view: View?) {
        when (view) {
            binding.search -> {
                // The keyboard is hidden first, then page 1 is reloaded, and requestPage reads the
                // current search text.
                hideKeyboard()
                loadFirstPage()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here: the list is wired and the first request issued, then the skin is
        // applied, and only then does collection of results start.
        setupRecyclerView()
        initView()
        applySkin(SystemSettingsManager.getSkinStyle())
        observeResult()
    }

    class CommissionAdapter(private val rootEntity: UserLowerReportEntity) :
        BaseFPAdapter() {

        /**
         * Returns the entity given at construction, which is an empty UserLowerReportEntity in
         * this fragment.
         */
        override fun placeholderItem(): UserLowerReportEntity {
            return rootEntity
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            when (holder) {
                is ItemHolder -> {
                    // Every non-footer row is cast to UserLowerReportEntity.
                    holder.nameView.text = (items()[i] as UserLowerReportEntity).userName
                    holder.commissionView.text =
                        ((items()[i] as UserLowerReportEntity).commission ?: 0).toAmountString()
                }

                is FooterHolder -> {
                    // The footer is hidden when created and becomes visible once it is bound.
                    holder.loadingView.visibility = View.VISIBLE
                    // The footer shows the end-of-list text once every row is loaded, otherwise it asks for more
                    if (i == total()) {
                        holder.loadingView.text =
                            AppearanceManager.context.getString(StringRes.no_more_data)
                    } else {
                        holder.loadingView.text = AppearanceManager.context.getString(StringRes.loading_more)
                        // The safe call skips the request when no listener is set.
                        loadMoreListener()?.onLoadMore()
                    }
                }
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            // Only the LOAD_MORE view type gets the footer layout; every other type inflates a
            // commission row.
            return if (i == ItemType.LOAD_MORE.ordinal) {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(LayoutRes.item_load_more, viewGroup, false)
                FooterHolder(view)
            } else {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(LayoutRes.item_commission, viewGroup, false)
                ItemHolder(view)
            }
        }

        inner class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
            val loadingView =
                itemView.findViewById<TextView>(IdResources.tv_load_more)

            init {
                loadingView.visibility = View.GONE
            }
        }

        inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
            val nameView =
                itemView.findViewById<TextView>(IdResources.tv_user_name)
            val commissionView =
                itemView.findViewById<TextView>(IdResources.tv_commission)
        }
    }
}
