/*
 * Shows a member's promotion figures (registrations, bets, bet amount, recharge, winning bet
 * amount and commission) for a period chosen in a toolbar spinner, and opens detail screens from
 * click handlers. onCreate sets the inflated binding as content, wires the toolbar and spinner,
 * then starts collecting the view model's stat results. Each resume asks fetchStat for period 0,
 * and each spinner pick asks for its position; Success results are written into the text views by
 * bindStats, while Error results open a message dialog. A LogoutEvent closes the screen.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import adapter.DateAdapter
import app.base.BaseActivity
import hx.CreateMethod
import hx.ActivityBindingFactory
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityMineFullPromotionBinding
import delegate.ViewBindingProperty
import delegate.getValue
import org.greenrobot.eventbus.Subscribe
import yj.ColorResolver
import ext.collectWithLifecycle
import app.common.formatAmount
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.bet.BetActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.commission.CommissionActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.ResponseUserLowerStatListEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.invitation_code.InvitationCodeActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.member.MemberActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.promotion_instructions.PromotionInstructionsActivity
import org.greenrobot.eventbus.ThreadMode
import res.R
import app.account.PopularizeViewModel
import app.account.AppViewModelFactory
class FullPromotionActivity : BaseActivity() {

    // The factory is resolved once, when the activity is constructed.
    private val popularizeViewModel by ViewBindingProperty(
        AppViewModelFactory.getInstance().let { factory ->
            { _: ComponentActivity ->
                ViewModelProvider(this, factory).get(PopularizeViewModel::class.java)
            }
        }
    )

    /**
     * Built through ActivityBindingFactory with inflation; onCreate reads it first for
     * setContentView, before initViews or applySkin touch its views.
     */
    private val binding by ViewBindingProperty { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityMineFullPromotionBinding::class.java, CreateMethod.INFLATE)
    }

    /**
     * Inside with(binding), plain this is the binding, so the adapter needs
     * this@FullPromotionActivity as its context.
     */
    private fun initViews() = with(binding) {
        includeToolbar.tvTitle.text = getString(R.string.mine_mine_Promotion)
        includeToolbar.btnBack.setOnClickListener(::onBackClick)
        includeToolbar.spinnerDate.adapter = DateAdapter(this@FullPromotionActivity)
        // The spinner position goes to fetchStat unchanged, so the DateAdapter's item order must
        // match the periods fetchStat expects.
        includeToolbar.spinnerDate.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                requestDate(position)
            }

            // With nothing selected no request is made, and the last figures stay on screen.
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    private fun onBackClick(@Suppress("UNUSED_PARAMETER") v: View) {
        finish()
    }

    private fun observeData() {
        // Only Success and Error change the screen; any other result falls to else and is ignored.
        popularizeViewModel.stat.collectWithLifecycle(this) { result ->
            when (result) {
                is RepoApiResult.Success -> bindStats(result.data)
                is RepoApiResult.Error -> {
                    Log.e("ChangeNicknameActivity", "獲取 推广数据 失敗!!!")
                    // The title comes from a string resource and the body is the server's error
                    // message from result.error.msg.
                    showMessageDialog(
                        getString(R.string.em_main_error_notice),
                        result.error.msg,
                        null
                    )
                }
                else -> Unit
            }
        }
    }

    private fun refreshData() {
        // Always period 0, whatever the spinner shows: pick position 2, open BetActivity and come
        // back, and onResume fetches 0 while the spinner still displays item 2.
        popularizeViewModel.fetchStat(0)
    }

    private fun requestDate(position: Int) {
        popularizeViewModel.fetchStat(position)
    }

    /**
     * A null entity or null t leaves the four money fields at 0.0 before formatting and the two
     * counts at 0.
     */
    private fun bindStats(stats: ResponseUserLowerStatListEntity?) {
        val t = stats?.t
        // Counts are shown as plain integers; only the money fields go through formatAmount.
        binding.tvRegisterNum.text = "${t?.registerNum ?: 0}"
        binding.tvBetNum.text = "${t?.betNum ?: 0}"
        binding.tvBetMoney.text = (t?.betMoney ?: 0.0).formatAmount()
        binding.tvRechMoney.text = (t?.rechMoney ?: 0.0).formatAmount()
        binding.tvWinBetMoney.text = (t?.winBetMoney ?: 0.0).formatAmount()
        binding.tvCommission.text = (t?.commission ?: 0.0).formatAmount()
    }

    /**
     * Public methods taking a View, like bet, commission, member, present and qrcode, have the
     * signature of a layout android:onClick handler, which is why the unused parameter stays.
     */
    fun bet(@Suppress("UNUSED_PARAMETER") view: View) {
        startActivity(Intent(this, BetActivity::class.java))
    }

    fun commission(@Suppress("UNUSED_PARAMETER") view: View) {
        startActivity(Intent(this, CommissionActivity::class.java))
    }

    fun member(@Suppress("UNUSED_PARAMETER") view: View) {
        startActivity(Intent(this, MemberActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initialize()
        observeData()
    }

    private fun initialize() {
        initViews()
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so finish runs on the UI thread even
     * when the logout is posted elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("BaseActivity", "LogoutEvent")
        finish()
    }

    override fun onResume() {
        super.onResume()
        // onResume follows onCreate, so the stat collector is already set up when this first
        // request is sent.
        refreshData()
    }

    fun present(@Suppress("UNUSED_PARAMETER") view: View) {
        startActivity(Intent(this, PromotionInstructionsActivity::class.java))
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Resource names are built from the skin style: "Dark" gives "skin_bar_dark" for the
        // toolbar background, lowercased, and "skinAccentDark", unchanged in case, for the six
        // figure text colours.
        ColorResolver.setSkinBackground(binding.includeToolbar.toolBar, "skin_bar_${skinStyle.lowercase()}")
        ColorResolver.setTextColorByName(binding.tvRegisterNum, "skinAccent$skinStyle")
        ColorResolver.setTextColorByName(binding.tvBetNum, "skinAccent$skinStyle")
        ColorResolver.setTextColorByName(binding.tvBetMoney, "skinAccent$skinStyle")
        ColorResolver.setTextColorByName(binding.tvRechMoney, "skinAccent$skinStyle")
        ColorResolver.setTextColorByName(binding.tvWinBetMoney, "skinAccent$skinStyle")
        ColorResolver.setTextColorByName(binding.tvCommission, "skinAccent$skinStyle")
    }

    fun statements(@Suppress("UNUSED_PARAMETER") view: View) {
    }

    fun qrcode(@Suppress("UNUSED_PARAMETER") view: View) {
        startActivity(Intent(this, InvitationCodeActivity::class.java))
    }
}
