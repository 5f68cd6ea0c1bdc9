/*
 * Collects the view model's result page, copies its rows into FunnyGameRepository and renders them
 * from there; an error empties that shared list, so the empty label shows. The game, category and
 * day range live in fields, so callers may set them before the view exists: loadRecords then only
 * stores them, and onViewCreated loads once. switchType without reload re-renders the stored rows,
 * and special mode swaps between the ball and text adapters, which take the same row format.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.menu.bet_result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.AppViewModelFactory
import app.account.LotteryViewModel
import app.bet.result.BetResultAdapter
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentLotteryResultListBinding
import ext.collectWithLifecycle
import lanbezo.zywx.wbpalmstar.uex11818.data.repository.FunnyGameRepository
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryOutputData
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

/**
 * The results screen's list: a game's draws between two days, newest first, each row its turn and
 * its numbers as balls; by type the numbers ("号码"), their size ("大小") or their parity ("单双").
 * In special mode (a daily Vietnamese lottery) the rows list the prizes as text.
 */
class GameVietnamLotteryResultFragment : Fragment() {

    private var _binding: FragmentLotteryResultListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; show is reached only from the collector
     * tied to the view lifecycle or after a _binding check.
     */
    private val binding get() = _binding!!
    private val viewModel: LotteryViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory.getInstance())[LotteryViewModel::class.java]
    }
    private val ballAdapter = BetResultAdapter(true)
    private val textAdapter = BetResultAdapter(false)

    private var gameId: Long? = null
    private var cateCode: String? = null
    private var startDate = ""
    private var endDate = ""
    private var type = NUMBERS
    private var special = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLotteryResultListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvResults.layoutManager = LinearLayoutManager(requireContext())
        // special may have been set before the view existed, so the adapter is picked here as well
        // as in setSpecialMode.
        binding.rvResults.adapter = if (special) textAdapter else ballAdapter
        viewModel.resultPageFlow.collectWithLifecycle(viewLifecycleOwner) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    // The repository is replaced, not appended to, so the list shows only the
                    // latest query's draws.
                    FunnyGameRepository.clearRecord()
                    FunnyGameRepository.records += result.data.rows.orEmpty()
                    show()
                }
                is RepoApiResult.Error -> {
                    FunnyGameRepository.clearRecord()
                    show()
                }
                else -> Unit
            }
        }
        // Covers a loadRecords call made before the view existed, which stored the game and
        // returned early.
        if (gameId != null) loadRecords()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /** Shows another game's results between the days given ("yyyy-MM-dd"). */
    fun loadRecords(gameId: Long?, cateCode: String?, startDate: String, endDate: String) {
        this.gameId = gameId
        this.cateCode = cateCode
        this.startDate = startDate
        this.endDate = endDate
        loadRecords()
    }

    /** Loads the results again (the same game and days). */
    fun loadRecords() {
        if (_binding == null) return
        val id = gameId ?: return
        viewModel.loadResultPage(id.toString(), startDate, endDate)
    }

    fun setDateRange(startDate: String, endDate: String) {
        this.startDate = startDate
        this.endDate = endDate
        loadRecords()
    }

    fun setSelectedType(text: String) {
        type = text
    }

    /** Shows the rows by another type; with reload the results are fetched again first. */
    fun switchType(text: String, reload: Boolean) {
        type = text
        if (reload) loadRecords() else if (_binding != null) show()
    }

    fun setSpecialMode(special: Boolean) {
        this.special = special
        // Works before the view exists through the null-checked binding, and onViewCreated applies
        // the same choice later.
        _binding?.rvResults?.adapter = if (special) textAdapter else ballAdapter
    }

    private fun show() {
        val records = FunnyGameRepository.records
        binding.tvEmpty.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
        // Each row is a summary plus the values joined by "/". For example, numbers 3,8,1 by size
        // with middle 5 give "small/big/small".
        val rows = records.map { summary(it) to values(it).joinToString("/") }
        if (special) textAdapter.setData(rows) else ballAdapter.setData(rows)
    }

    private fun summary(data: LastLotteryOutputData): String =
        "${GameConfigManager.gameTurnNumFormatByHighLevel(data.turnNum, data.gameId?.toInt())}  " +
            TimeUtil.formatTime(data.openTime ?: 0L, "dd-MM HH:mm")

    private fun values(data: LastLotteryOutputData): List<String> {
        // Pieces that are not integers are dropped, so "1, x,3" gives [1, 3].
        val numbers = data.openNum.orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
        // Categories ydh and k3 split big from small at 4, and all others at 5; for example, a 4
        // is big under k3 but small otherwise.
        val middle = if (cateCode == "ydh" || cateCode == "k3") 4 else 5
        // Any type other than the two named constants shows the raw numbers, including text that
        // matches none of them.
        return when (type) {
            SIZES -> numbers.map { if (it >= middle) "big" else "small" }
            PARITY -> numbers.map { if (it % 2 == 1) "odd" else "even" }
            else -> numbers.map { it.toString() }
        }
    }

    companion object {
        private const val NUMBERS = "号码"
        private const val SIZES = "大小"
        private const val PARITY = "单双"
    }
}
