/*
 * Lists an agent's lower members. On view creation it sets the list up, collects the view model's
 * usersList for the view's lifecycle and requests the current type. selectTab changes the type and
 * requests again once the view exists. Only successful results change the list, replacing all rows
 * and showing the empty label when none came back.
 */
package ir

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import app.account.PopularizeViewModel
import base.BaseFragment
import com.fuzh.vnsx3.vnsxv3.R
import ext.collectWithLifecycle
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.UserLowerUserEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.member.MemberRebateModifyActivity
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerUsersListEntity

/**
 * The agent's lower members of the chosen type (MemberActivity's spinner: "0" all, "1" direct,
 * "2" indirect); a member opens the page of its type and rebates.
 */
class MemberFragment : BaseFragment() {

    /**
     * Made on first use, with AppViewModelFactory, scoped to this fragment.
     */
    private val viewModel: PopularizeViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory.getInstance())[PopularizeViewModel::class.java]
    }
    /**
     * A field of the fragment, so the adapter and its rows outlive a recreated view until the next
     * result arrives.
     */
    private val adapter = Adapter { member ->
        startActivity(Intent(requireContext(), MemberRebateModifyActivity::class.java).putExtra("userId", member.userId))
    }
    /**
     * The type sent with each query; it starts at 0 (all) and holds whatever selectTab last
     * parsed.
     */
    private var type = 0
    /**
     * Null until the view is created.
     */
    private var empty: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_member, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        empty = view.findViewById(R.id.tv_member_empty)
        view.findViewById<RecyclerView>(R.id.rv_members).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MemberFragment.adapter
        }
        // Results other than Success leave the shown rows as they are.
        viewModel.usersList.collectWithLifecycle(viewLifecycleOwner) { result ->
            if (result is RepoApiResult.Success) {
                // The rows come from the pair's second value; null rows count as an empty list.
                val rows = result.data.second.rows.orEmpty()
                adapter.setData(rows)
                empty?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            }
        }
        // The first load uses the type from any selectTab call made before the view existed.
        load()
    }

    /** A host that closes when the fragment is done (NewMemberActivity). */
    interface CloseListener {
        fun onClose()
    }

    /** Shows the members of the type the spinner chose. */
    fun selectTab(tab: String) {
        type = tab.toIntOrNull() ?: 0
        // Before the view exists only the type is kept, and onViewCreated loads it.
        if (view != null) load()
    }

    private fun load() {
        // Each query builds a new request entity that carries only the type.
        viewModel.queryLowerUsers(RequestUserLowerUsersListEntity().apply { type = this@MemberFragment.type }, true)
    }

    private class Adapter(private val onClick: (UserLowerUserEntity) -> Unit) : RecyclerView.Adapter<Adapter.Holder>() {
        private var rows: List<UserLowerUserEntity> = emptyList()

        fun setData(rows: List<UserLowerUserEntity>) {
            this.rows = rows
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_member, parent, false))

        override fun getItemCount() = rows.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val member = rows[position]
            val context = holder.itemView.context
            holder.name.text = member.userName
            // hyType 1 shows the agent label; any other value, null included, shows the general
            // one.
            holder.type.text = context.getString(if (member.hyType == 1) R.string.social_member_agent else R.string.social_member_general)
            holder.time.text = member.createTime
            // The listener is set on every bind, so a recycled row opens the member it currently
            // shows.
            holder.itemView.setOnClickListener { onClick(member) }
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.tv_member_name)
            val type: TextView = view.findViewById(R.id.tv_member_type)
            val time: TextView = view.findViewById(R.id.tv_member_time)
        }
    }
}
