/*
 * Lists the lottery games from GameConfigManager that are open (open not 0) and not banned (ban
 * not 1), one text row each, and reports a tapped game to the listener given to setListener. The
 * list is read once each time the view is created, so later config changes show only when the view
 * is made again.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.menu.game_drop_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput

/** The results screen's game list: tapping a game shows its results and closes the list. */
class GameVietnamRecordDropListFragment : Fragment() {

    interface Listener {
        fun onGameSelected(gameId: Int, gameCateCode: String?)
        fun onToggle()
        fun onGameCodeChanged(gameCode: String?)
        fun onGameNameChanged(gameName: String)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = GameAdapter(GameConfigManager.getAllLotteryGameData().filter { it.open != 0 && it.ban != 1 })
        }

    private inner class GameAdapter(private val games: List<NavGameInfoOutput.Game>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = games.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(32, 24, 32, 24) }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val game = games[position]
            (holder.itemView as TextView).text = game.name
            holder.itemView.setOnClickListener {
                // With no listener set, a tap does nothing. The calls come in a fixed order: code,
                // name, then the selection (a missing gameId is sent as 0 and a missing name as an
                // empty string), with onToggle last, after all three values have been passed.
                listener?.run {
                    onGameCodeChanged(game.code)
                    onGameNameChanged(game.name.orEmpty())
                    onGameSelected(game.gameId?.toInt() ?: 0, game.cateCode)
                    onToggle()
                }
            }
        }
    }
}
