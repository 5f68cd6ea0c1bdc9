/*
 * Shows a full-screen dialog listing which games count toward agent commission, built from a
 * commission plan loaded through AgentViewModel. When the plan arrives, each product is sorted by
 * its category code. Most categories collect firm types into text buffers. Products whose code
 * matches none of the listed ones are looked up by lottery game id in the locally configured game
 * list and grouped by category name. renderGameSections then turns the grouped names and the
 * non-empty buffers into table rows, built in code, under the lottery and other-game containers,
 * while MainViewModel's loading flag brackets the request.
 */
package agent.rule

import agentpage.AgentViewModel
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.appearance.ThemeManager
import base.BaseBindingDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import app.common.hide
import util.show as showCloud
import delegate.ViewBindingProperty as FragmentProperty
import delegate.getValue
import display.DensityUtils
import ext.collectIn as observe
import ext.setMargins as setSpacing
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogAgentInfoRuleBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.agent.entity.CommissionGameProductEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.agent.entity.MemberAgentQueryPlanOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import app.account.AppViewModelFactory
import viewmodel.MainViewModel

class AgentRuleDialog :
    BaseBindingDialogFragment<DialogAgentInfoRuleBinding>() {

    override val binding: DialogAgentInfoRuleBinding by FragmentProperty {
        FragmentBindingFactory.create(
            this,
            DialogAgentInfoRuleBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }
    private val viewModel: AgentViewModel by AppViewModelFactory.getInstance().let { factory ->
        FragmentProperty { ViewModelProvider(this, factory).get(AgentViewModel::class.java) }
    }
    /**
     * Scoped to the hosting activity, so setLoading changes activity-level state rather than state
     * owned by this dialog.
     */
    private val mainViewModel: MainViewModel by FragmentProperty {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    // 彩票游戏数据
    private val lotteryGames by lazy {
        // Built once on first use; with no nav game info it is empty, so no lottery product finds
        // a name. Each game carries its category's gameCate as cateName, which becomes the key in
        // gameNamesByCate.
        GameConfigManager.getNavGameInfoData()?.gameCates.orEmpty().map { cate ->
            LotteryCate(GameConfigManager.createLotteryPageData(cate).map { LotteryGame(it.gameId, cate.gameCate, it.name) })
        }
    }

    /** A lottery category's games, each with its category's name. */
    private class LotteryCate(val games: List<LotteryGame>)
    /**
     * gameId may be null, and a null lottoGameId in addGameToCategory matches such games.
     */
    private class LotteryGame(val gameId: Long?, val cateName: String?, val name: String?)

    // 按 cateName 存 gameName
    private val gameNamesByCate = hashMapOf<String, ArrayList<String>>()

    // 其它游戏的 firmType
    private val dzFirmTypes = StringBuffer()
    /**
     * Each buffer holds firm types, each followed by ", ". No buffer or map entry is ever cleared,
     * so any later Success adds to what earlier ones collected.
     */
    private val cgFirmTypes = StringBuffer()
    private val liveFirmTypes = StringBuffer()
    private val spFirmTypes = StringBuffer()
    private val byFirmTypes = StringBuffer()
    private val djFirmTypes = StringBuffer()
    private val qpFirmTypes = StringBuffer()
    private val esportFirmTypes = StringBuffer()
    private val extraFirmTypes = StringBuffer()
    private val additionalFirmTypes = StringBuffer()

    override fun DialogAgentInfoRuleBinding.bindView() {
        setupViews()
        loadCommissionPlan()
    }

    /**
     * Window settings are applied here, once the dialog's window exists. MATCH_PARENT on both axes
     * makes it full-screen, and root's 47dp top and bottom margins keep the content off the edges.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setDimAmount(0.6f)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
        // Outside touches no longer close it; btnDismiss cancels it explicitly.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    private fun DialogAgentInfoRuleBinding.setupViews() {
        root.setSpacing(0.dp, 47.dp, 0.dp, 47.dp)
        tvCommissionRule.setSpacing(0.dp, 20.dp, 0.dp, 0)
        tvCommissionGame.setSpacing(12.dp, 24.dp, 0.dp, 0)
        tvLotteryGame.setSpacing(12.dp, 8.dp, 12.dp, 0)
        lnLotterGameTop.setSpacing(12.dp, 8.dp, 12.dp, 0)
        // The −1dp top margin pulls each container up by one dp so that it overlaps the header row
        // above it.
        lnLotterGame.setSpacing(12.dp, (-1).dp, 12.dp, 0)
        tvOtherGame.setSpacing(12.dp, 8.dp, 12.dp, 0)
        lnOtherGameTop.setSpacing(12.dp, 8.dp, 12.dp, 0)
        lnOtherGame.setSpacing(12.dp, (-1).dp, 12.dp, 0)
        btnDismiss.setHeight(44.dp)

        btnDismiss.setOnClickListener {
            dialog?.cancel()
        }
        // Under the "ph" theme both header rows get phone_bg and the cloud image is shown; other
        // themes keep the layout's defaults.
        if (ThemeManager.currentTheme() == "ph") {
            lnLotterGameTop.setBackgroundResource(R.drawable.phone_bg)
            lnOtherGameTop.setBackgroundResource(R.drawable.phone_bg)
            ivCloud.showCloud()
        }
    }

    private fun loadCommissionPlan() {
        viewModel.resultFlow().observe(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> {
                    mainViewModel.setLoading(true)
                }

                is RepoApiResult.Success -> {
                    mainViewModel.setLoading(false)
                    // A null output, t or product list adds nothing, but renderGameSections still
                    // runs and then hides the lottery header.
                    val output =
                        result.data as MemberAgentQueryPlanOutput?
                    // 本地分类
                    output?.t?.commissionGameProductList?.forEach {
                        categorizeProduct(it)
                    }
                    renderGameSections()
                }

                is RepoApiResult.Error -> {
                    // Errors only clear the loading flag, so the containers keep whatever rows
                    // they already had.
                    mainViewModel.setLoading(false)
                }
            }
        }
        viewModel.load()
    }

    /**
     * CP products are skipped. Eight listed codes append firmType plus ", " to their buffer, so DZ
     * products "A" and "B" leave "A, B, " in dzFirmTypes. Any other code, null included, goes to
     * addGameToCategory.
     */
    private fun categorizeProduct(product: CommissionGameProductEntity) {
        when (product.cateCode) {
            HomeFirstLevelMenuCategory.GameMenu.CP.name -> {
            }

            HomeFirstLevelMenuCategory.GameMenu.DZ.name -> {
                dzFirmTypes.append(product.firmType).append(", ")
            }

            HomeFirstLevelMenuCategory.GameMenu.CG.name -> {
                cgFirmTypes.append(product.firmType).append(", ")
            }

            HomeFirstLevelMenuCategory.GameMenu.LIVE.name -> {
                liveFirmTypes.append(product.firmType).append(", ")
            }

            HomeFirstLevelMenuCategory.GameMenu.SP.name -> {
                spFirmTypes.append(product.firmType).append(", ")
            }

            HomeFirstLevelMenuCategory.GameMenu.BY.name -> {
                byFirmTypes.append(product.firmType).append(", ")
            }

            HomeFirstLevelMenuCategory.GameMenu.DJ.name -> {
                djFirmTypes.append(product.firmType).append(", ")
            }

            HomeFirstLevelMenuCategory.GameMenu.QP.name -> {
                qpFirmTypes.append(product.firmType).append(", ")
            }

            HomeFirstLevelMenuCategory.GameMenu.ESPORT.name -> {
                esportFirmTypes.append(product.firmType).append(", ")
            }

            else -> {
                addGameToCategory(product.lottoGameId)
            }
        }
    }

    private fun addGameToCategory(lottoGameId: String?) {
        // A null lottoGameId gives a null id, while a non-numeric string returns at once.
        val id = lottoGameId?.let { it.toLongOrNull() ?: return }
        // The scan stops at the first category holding a match. If id 12 is in category A and in
        // B, only A's game name is added, under A's cateName.
        for (cate in lotteryGames) {
            // Only the first game with a matching gameId in a category is taken. A lottoGameId
            // that is not a plain integer adds no name.
            val game = cate.games.firstOrNull { id == it.gameId } ?: continue
            // 已有且非空的列表继续追加，否则新建
            val gameNames = game.cateName?.let { gameNamesByCate[it] }
                ?.takeIf { it.isNotEmpty() } ?: ArrayList()
            // A null name still leads to an empty list being stored; the next product of that
            // category then starts a new list in its place.
            game.name?.let { gameNames.add(it) }
            // With a null cateName the name went into a list that is never stored, so it is
            // dropped.
            game.cateName?.let { gameNamesByCate[it] = gameNames }
            return
        }
    }

    private fun renderGameSections() {
        // HashMap iteration puts lottery categories in hash order, not arrival or configuration
        // order; ",\n" places each game name on its own line.
        if (gameNamesByCate.isNotEmpty()) {
            gameNamesByCate.forEach { (cateName, gameNames) ->
                addSection(
                    cateName,
                    gameNames.joinToString(",\n"),
                    binding.lnLotterGame
                )
            }
        } else {
            // lnLotterGame itself stays visible but holds no rows.
            binding.tvLotteryGame.hide()
            binding.lnLotterGameTop.hide()
        }

        // Each non-empty buffer becomes one row under lnOtherGame, in the fixed order of these
        // checks.
        if (dzFirmTypes.isNotEmpty()) {
            addSection(
                getString(R.string.dzTitle),
                dzFirmTypes.toString().removeTrailingSeparator(),
                binding.lnOtherGame
            )
        }
        if (cgFirmTypes.isNotEmpty()) {
            addSection("CG", cgFirmTypes.toString().removeTrailingSeparator(), binding.lnOtherGame)
        }
        if (liveFirmTypes.isNotEmpty()) {
            addSection(
                getString(R.string.liveTitle),
                liveFirmTypes.toString().removeTrailingSeparator(),
                binding.lnOtherGame
            )
        }
        if (spFirmTypes.isNotEmpty()) {
            addSection(
                getString(R.string.spTitle),
                spFirmTypes.toString().removeTrailingSeparator(),
                binding.lnOtherGame
            )
        }
        if (byFirmTypes.isNotEmpty()) {
            addSection(
                getString(R.string.byTitle),
                byFirmTypes.toString().removeTrailingSeparator(),
                binding.lnOtherGame
            )
        }
        if (djFirmTypes.isNotEmpty()) {
            addSection(
                getString(R.string.djTitle),
                djFirmTypes.toString().removeTrailingSeparator(),
                binding.lnOtherGame
            )
        }
        if (qpFirmTypes.isNotEmpty()) {
            addSection(
                getString(R.string.qpTitle),
                qpFirmTypes.toString().removeTrailingSeparator(),
                binding.lnOtherGame
            )
        }
        if (esportFirmTypes.isNotEmpty()) {
            addSection(
                getString(R.string.esportTitle),
                esportFirmTypes.toString().removeTrailingSeparator(), binding.lnOtherGame
            )
        }
        if (extraFirmTypes.isNotEmpty()) {
            addSection(
                getString(R.string.extraGameTitle),
                extraFirmTypes.toString().removeTrailingSeparator(), binding.lnOtherGame
            )
        }
        if (additionalFirmTypes.isNotEmpty()) {
            addSection(
                getString(R.string.additionalGameTitle), additionalFirmTypes.toString()
                    .removeTrailingSeparator(), binding.lnOtherGame
            )
        }
    }


    /**
     * Appends one table row to root: a title cell, a 1dp vertical divider and a content cell.
     */
    private fun addSection(title: String, content: String, root: LinearLayout) {
        root.addView(
            LinearLayout(context).apply {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the width and is
                // as tall as its taller cell.
                layoutParams = LinearLayout.LayoutParams(-1, -2)
                background = this@AgentRuleDialog.context?.let {
                    ContextCompat.getDrawable(it, R.drawable.ic_rule_item_bg)
                }
                orientation = LinearLayout.HORIZONTAL
                // Each row is raised one dp so that its background overlaps the previous row's.
                setSpacing(0, (-1).dp, 0, 0)
                addView(TextView(this@AgentRuleDialog.context).apply {
                    // Weight 1 against the content's 1.9081633 splits the width left after the
                    // divider: 291px gives the title about 100px and the content about 191px.
                    layoutParams =
                        LinearLayout.LayoutParams(0, -2, 1.0f)
                    text = title
                    setTextColor(Color.parseColor("#181E2A"))
                    // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size
                    // without scaling it a second time.
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        this@AgentRuleDialog.resources.getDimension(R.dimen.textSize)
                    )
                    setSpacing(10.dp, 10.dp, 0, 10.dp)
                })
                // One dp wide and stretched to the row's height, this draws the line between the
                // cells.
                addView(View(this@AgentRuleDialog.context).apply {
                    layoutParams =
                        LinearLayout.LayoutParams(1.dp, ViewGroup.LayoutParams.MATCH_PARENT)
                    setBackgroundColor(Color.parseColor("#ECECEC"))
                })
                addView(TextView(this@AgentRuleDialog.context).apply {
                    layoutParams =
                        LinearLayout.LayoutParams(0, -2, 1.9081633f)
                    text = content
                    setTextColor(Color.parseColor("#3E4558"))
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        this@AgentRuleDialog.resources.getDimension(R.dimen.textSize)
                    )
                    setSpacing(10.dp, 10.dp, 0, 10.dp)
                })
            }
        )
    }

    /**
     * Drops the trailing ", " that every append leaves, so "PG, JDB, " becomes "PG, JDB". Callers
     * only pass non-empty buffers.
     */
    private fun String.removeTrailingSeparator(): String {
        return if (isNotEmpty()) dropLast(2) else this
    }

    // dp 转 px，介于 0 和 1 之间的结果按 1 计
    private val Int.dp: Int
        get() {
            // At density 2.75, 47 gives 129.25 and rounds to 129. At density 0.75, 1 gives 0.75,
            // which is lifted to 1, while −1 gives −0.75, which is not lifted and rounds to −1.
            val px = this * DensityUtils.getDensity()
            return (if (px > 0f && px < 1f) 1f else px).roundToInt()
        }
}
