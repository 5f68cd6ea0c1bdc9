/*
 * Shows a countdown panel that follows the activity's shared LotteryViewModel: attach inflates the
 * binding into a container, fetches the view model and PlayRepository scoped to the activity,
 * loads the bet-count icon and starts two collections tied to the fragment's view lifecycle.
 * Countdown states switch between a maintenance message and an hour/minute/second or minute/second
 * display. Refresh states write the turn number and, under the "vi" theme, may ask the repository
 * for variable odds. attach must run before showBets or any state arrives, because binding and
 * playRepository are lateinit and every later step reads them.
 */
package countdown

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.account.LotteryViewModel
import play.PlayRepository
import androidx.viewbinding.ViewBinding
import fx.ImageLoader
import hx.BindingMode
import hx.FragmentBindingFactory
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PlayManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import app.appearance.ThemeManager
import res.StringResources
import com.fuzh.vnsx3.vnsxv3.databinding.CountDownBinding
import ext.collectWithLifecycle

/**
 * desc   :倒计时面板
 */
class CountDownPanel {

    /**
     * Set only by attach; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: CountDownBinding

    /**
     * Activity-scoped instance from RepositoryProvider, used only by invokeDetail to request
     * variable odds.
     */
    private lateinit var playRepository: PlayRepository

    /** When the draw the countdown runs to opens (ms); the page sets it from its game time. */
    var countDownStartTime: Long = 0L

    /**
     * Shows the panel in container and keeps it following the page's countdown and turn (the
     * activity's LotteryViewModel) for as long as the fragment's view lives.
     */
    fun attach(fragment: Fragment, container: ViewGroup, factory: ViewModelProvider.Factory) {
        // Inflates CountDownBinding and attaches it to container (attach = true), so the panel
        // appears as soon as attach runs.
        binding = CardHolderFactory(fragment, container, true, BindingMode.INFLATE).invoke(fragment) as CountDownBinding
        // Scoped to the activity, so every fragment of that activity that uses this factory gets
        // the same LotteryViewModel and sees the same countdown.
        val viewModel = CountDownViewModelProvider(fragment, factory).invoke(fragment) as LotteryViewModel
        playRepository = RepositoryProvider(fragment, factory).invoke(fragment) as PlayRepository
        IconLoader(binding.ivBetCount)
        // Collection is bound to viewLifecycleOwner rather than the fragment, so it follows the
        // fragment's view, not the fragment itself.
        viewModel.countdownFlow.collectWithLifecycle(fragment.viewLifecycleOwner) { invokeState(it, binding, this) }
        viewModel.refreshFlow.collectWithLifecycle(fragment.viewLifecycleOwner) { invokeDetail(it, binding, this) }
    }

    /** Shows how many bets the current turn holds. */
    fun showBets(list: List<*>) = invokeList(list, binding)

    /**
     * 加载注单数量图标
     */
    private fun IconLoader(iv: ImageView?) {
        // For any theme other than "ph", the skin-colour suffix is added to the icon name; under
        // "ph" the bare name is used.
        val ICcenno_count = if (ThemeManager.currentTheme() != "ph") addSkinColorSuffixWithNoFilter("ic_bet_count") else "ic_bet_count"
       // iv!! throws if the binding has no ivBetCount view.
       ImageLoader.loadImage(iv!!, OnlineResourceManager.staticWingo(ICcenno_count))
    }

    /**
     * 绑定倒计时状态
     */
    private fun invokeState(item: LotteryViewModel.CountdownState, binding: CountDownBinding,panel:CountDownPanel) {

        // Game data is looked up from lastGameCode on every emission, so a ban flag that changes
        // takes effect on the next tick.
        val gameBean = GameConfigManager.getGameDataByCode(
            GameConfigManager.lastGameCode
        )
        // A banned game wins over any countdown state: the digits are hidden and the maintenance
        // subtitle is shown even while the countdown is running.
        if (gameBean?.ban == 1) {
            binding.groupCountDown.visibility = View.GONE
            binding.tvDescription.visibility = View.VISIBLE
            binding.tvDescription.setText(StringResources.maintain_subtitle)
            return
        }


        if (item is LotteryViewModel.CountdownState.Ended) {
            binding.groupCountDown.visibility = View.GONE
            binding.tvDescription.visibility = View.VISIBLE
            binding.tvDescription.setText(StringResources.system_maintenance)
            // Once the countdown has ended, the bet count is reset to "0" alongside the
            // maintenance text.
            binding.tvBetCount.text = "0"
            return
        }
        if (item is LotteryViewModel.CountdownState.Running) {
            binding.groupCountDown.visibility = View.VISIBLE
            binding.tvDescription.visibility = View.GONE
            // Two parts mean minutes and seconds, e.g. ["04","59"], so the hour field and its two
            // separators are hidden. Any other size takes the else branch, which reads indexes 0
            // to 2 and so needs at least three parts, e.g. ["01","04","59"].
            if (item.timeParts.size == 2) {
                panel.binding.tvHour.visibility = View.GONE
                panel.binding.vDot3.visibility = View.GONE
                panel.binding.vDot4.visibility = View.GONE
                binding.tvMinute.text = item.timeParts[0]
                binding.tvSecond.text = item.timeParts[1]
            } else {
                panel.binding.tvHour.visibility = View.VISIBLE
                panel.binding.vDot3.visibility = View.VISIBLE
                panel.binding.vDot4.visibility = View.VISIBLE

                binding.tvHour.text = item.timeParts[0]
                binding.tvMinute.text = item.timeParts[1]
                binding.tvSecond.text = item.timeParts[2]
            }
        }
    }

    private fun invokeDetail(item: LotteryViewModel.RefreshState, binding: CountDownBinding,panel:CountDownPanel) {
        //期号
        if (item is LotteryViewModel.RefreshState.Loaded) {
            // The turn number is formatted with the current game's gameId converted to Int; that
            // id is null when no game data matches lastGameCode.
            binding.tvTurnNum.text =     GameConfigManager.gameTurnNumFormatByHighLevel(item.turnNum,GameConfigManager.getGameDataByCode(
                GameConfigManager.lastGameCode
            )?.gameId?.toInt())

            //越南语时 当前游戏启用了可变赔率则通知仓库
            if(ThemeManager.currentTheme() == "vi"){
                // Read from PlayManager at refresh time; if it or its playComList is null, the
                // safe calls skip the odds request.
                val mixCptFileListData = PlayManager.mOddsAndQuotaData

                mixCptFileListData?.playComList?.filter {
                    //编码一致
                    it.gameCode == GameConfigManager.lastGameCode
                }?.let {
                    if(it.isEmpty()){
                        // This return, and the one after loadVariableOdds, leave invokeDetail
                        // itself, not just the lambda.
                        return
                    }else{
                        //有启用的赔率item

                        it.forEach { quota ->
                            if(quota.enableVariableOdds == "1"){
                                // Only the first entry whose enableVariableOdds is "1" triggers a
                                // load, so each refresh makes at most one request.
                                panel.playRepository.loadVariableOdds(
                                    GameConfigManager.getGameDataByCode(
                                        GameConfigManager.lastGameCode
                                    )?.gameId,item.turnNum

                                )
                                return
                            }
                        }
                    }

                }

            }


        }

    }

    /**
     * 绑定列表数量
     */
    private fun invokeList(list:List<*>,binding: CountDownBinding) {
        // The count is the list size whatever the element type, e.g. three bets give "3".
        binding.tvBetCount.text = list.size.toString()
    }


    /**
     * Activity 范围的 ViewModel 提供者
     */
    class CountDownViewModelProvider(
        private val fragment: Fragment,
        private val factory: ViewModelProvider.Factory
    ) : (Fragment) -> ViewModel {
        /**
         * The argument is ignored; the activity of the fragment passed to the constructor is used
         * instead.
         */
        override fun invoke(it: Fragment): ViewModel {
            return ViewModelProvider(fragment.requireActivity(), factory).get(LotteryViewModel::class.java)
        }
    }





    /**
     * 创建视图绑定
     */
    class CardHolderFactory(
        private val fragment: Fragment,
        private val group: ViewGroup,
        private val attach: Boolean,
        private val mode: BindingMode
    ) : (Fragment) -> ViewBinding {
        /**
         * The argument is ignored; the stored fragment, container, attach flag and mode decide how
         * the binding is built.
         */
        override fun invoke(it: Fragment): ViewBinding {
            return FragmentBindingFactory.create(
                fragment,
                CountDownBinding::class.java,
                group, attach, mode
            )
        }
    }




    /**
     * 仓库 ViewModel 提供者
     */
    class RepositoryProvider(
        private val fragment: Fragment,
        private val factory: ViewModelProvider.Factory
    ) : (Fragment) -> ViewModel {
        /**
         * Returns the activity's PlayRepository, so it is shared with other users of the same
         * activity and factory.
         */
        override fun invoke(it: Fragment): ViewModel {
            return ViewModelProvider(fragment.requireActivity(), factory).get(PlayRepository::class.java)
        }
    }



}
