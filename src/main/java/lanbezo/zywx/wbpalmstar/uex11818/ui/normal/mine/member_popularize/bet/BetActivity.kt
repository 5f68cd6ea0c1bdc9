/*
 * Lists the lower members' bets. onCreate wires a plain adapter over the rows field, subscribes to
 * the view model's betList, and then asks for the list with a default request. Each success
 * replaces rows, redraws the whole list and shows the empty text only when no rows came back.
 * Loading and error results are ignored, so the list keeps what it already had.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.bet

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import app.account.PopularizeViewModel
import app.base.BaseActivity
import app.common.formatAmount
import com.fuzh.vnsx3.vnsxv3.R
import ext.collectWithLifecycle
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common.UserLowerBetEntity
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerBetListEntity

/** The lower members' bets (the promotion dashboard's bet entry): member, game and amount per row. */
class BetActivity : BaseActivity() {

    private val viewModel: PopularizeViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory.getInstance())[PopularizeViewModel::class.java]
    }
    private var rows: List<UserLowerBetEntity> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lower_bet)
        // The title text also works as the back control.
        findViewById<TextView>(R.id.tv_lower_bet_title).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.rv_lower_bets)
        val empty = findViewById<TextView>(R.id.tv_lower_bet_empty)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Each row is a single TextView padded by 12dp in pixels, e.g. 36 px on a screen of
            // density 3.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                TextView(parent.context).apply {
                    val pad = (12 * resources.displayMetrics.density).toInt()
                    setPadding(pad, pad, pad, pad)
                }
            ) {}

            override fun getItemCount() = rows.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // A row joins the user name, the game name (empty when null) and the formatted bet
                // money, separated by two spaces.
                val bet = rows[position]
                (holder.itemView as TextView).text = "${bet.userName}  ${bet.gameName.orEmpty()}  ${bet.betMoney.formatAmount()}"
            }
        }
        viewModel.betList.collectWithLifecycle(this) { result ->
            if (result is RepoApiResult.Success) {
                // The page sits in the second part of the success data; a null rows list counts as
                // empty.
                rows = result.data.second.rows.orEmpty()
                list.adapter?.notifyDataSetChanged()
                empty.visibility = if (rows.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
            }
        }
        // Starts the load with a default request; the results arrive through the betList collector
        // above.
        viewModel.queryBetList(RequestUserLowerBetListEntity(), true)
    }
}
