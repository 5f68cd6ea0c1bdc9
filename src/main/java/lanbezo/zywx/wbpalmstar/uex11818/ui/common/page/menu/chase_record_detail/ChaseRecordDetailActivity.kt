/*
 * Shows the detail of one chase record, picked by an id from the launching intent, and lets the
 * user cancel entries from its list. onCreate sets up the views, sends the first detail request
 * through the view model and starts observing two result streams. Detail results fill the game
 * name and the adapter. Cancel results show a toast, reload the detail and refresh the user's
 * money. A requested flag, shared by loadDetail, the detail observer and showDetailFailure, stops
 * a new detail request from going out until the previous one's result or failure arrives.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.menu.chase_record_detail

import hx.ActivityBindingFactory
import hx.BindingMode
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bt.AppComponent
import dn.OnItemClickListener
import tip.SkinFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ActivityChaseRecordDetailBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.viewmodel.ChaseRecordViewModel
import app.base.BaseSkinActivity
import ss.DeviceInfo
import app.common.ToastUtils
import kotlinx.coroutines.flow.launchIn
import wm.BetResultResources
import res.IdResources
import wm.MessageResources
import wm.StringRes
import app.dialog.ConfirmDialog
import yj.ColorResolver
import yj.defaultCommit
import yj.request
import delegate.LazyBinding
import delegate.getValue

class ChaseRecordDetailActivity : BaseSkinActivity() {
    /**
     * Built lazily with the factory from AppComponent.instance, so the view model is created on
     * first access, which here is the loadDetail call in onCreate.
     */
    private val chaseRecordViewModel: ChaseRecordViewModel by AppComponent.instance.let { factory ->
        LazyBinding { _: ComponentActivity ->
            ViewModelProvider(
                this,
                factory
            )[ChaseRecordViewModel::class.java]
        }
    }
    /**
     * Inflated lazily on first access, which is setContentView in onCreate, so every view
     * reference below comes from this one root.
     */
    private val binding: ActivityChaseRecordDetailBinding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityChaseRecordDetailBinding::class.java, BindingMode.INFLATE)
    }
    /**
     * Only a default for the intent lookup below; onCreate replaces it before any request is sent.
     */
    private var chaseId = 9999L
    private val adapter = ChaseRecordDetailAdapter()
    /**
     * Set by loadDetail and cleared only when a detail response or failure arrives.
     */
    private var requested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // The extra must be stored as a Long; if it is absent or of another type, the default is
        // kept.
        chaseId = intent.getLongExtra("chase-id", 9999L)

        initRefresh()
        initClicks()
        initFragment()
        initRecycler()
        loadDetail()

        observeCancelResult()
        observeDetail()
    }

    /**
     * Runs on the main thread and closes this screen when a LogoutEvent is posted to a bus this
     * activity is registered with.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("ChaseRecordDetailActy", "LogoutEvent")
        finish()
    }

    private fun initRecycler() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = adapter
        // A click never cancels directly. Only the dialog's confirm button reaches cancelChase,
        // and an exception while building or showing the dialog is only printed.
        adapter.setOnItemClickListener(object : OnItemClickListener<ChaseRecordDetailAdapter.Item?> {
            override fun onItemClick(item: ChaseRecordDetailAdapter.Item?) {
                try {
                    val confirmDialog = ConfirmDialog(this@ChaseRecordDetailActivity)
                    confirmDialog.setTitleText(getString(StringRes.cancel_chase_title))
                    confirmDialog.setMessage(getString(StringRes.cancel_chase_message))
                    confirmDialog.setOnConfirmClickListener {
                        cancelChase(item)
                        confirmDialog.dismiss()
                    }
                    confirmDialog.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * A null item does nothing. Otherwise the loading dialog stays up until observeCancelResult or
     * showCancelFailure hides it.
     */
    private fun cancelChase(mSelectChaseData: ChaseRecordDetailAdapter.Item?) {
        if (mSelectChaseData == null) {
            return
        }
        loadingDialog.setShowing(true)
        chaseRecordViewModel.cancel(mSelectChaseData)
    }

    private fun observeCancelResult() {
        // A null payload, or one whose isSuccess is false, ends in showCancelFailure. On success a
        // toast is shown, the detail is reloaded and the money flow is collected.
        chaseRecordViewModel.cancelResult.request(this) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    try {
                        loadingDialog.setShowing(false)
                        val data = result.data
                        if (data == null) {
                            showCancelFailure(ErrorOutput())
                            return@request
                        }
                        if (data.isSuccess()) {
                            Log.i("ChaseRecordDetailActy", "追號撤單成功!!!")
                            ToastUtils.show(
                                this,
                                getString(StringRes.cancel_chase_success),
                                BetResultResources.ic_toast_success,
                                MessageResources.toast_success_bg
                            )

                            // Goes through the requested flag, so the reload is skipped if a
                            // detail request is still pending.
                            loadDetail()
                            // launchIn starts collecting UserDataManager.userMoney in
                            // lifecycleScope, and that collection is cancelled when the activity
                            // is destroyed.
                            UserDataManager.userMoney.launchIn(this.lifecycleScope)
                        } else {
                            showCancelFailure(data.errorOutput)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // An exception while handling a successful response is reported as a
                        // failure that carries the exception's message.
                        showCancelFailure(ErrorOutput(e.message))
                    }
                }

                is RepoApiResult.Error -> showCancelFailure(result.error)

                else -> Unit
            }
        }
    }

    /**
     * Hides the loading dialog before showing the message. A null error passes a null message to
     * showError.
     */
    private fun showCancelFailure(it: ErrorOutput?) {
        Log.e("ChaseRecordDetailActy", "撤单失敗!!!")
        try {
            loadingDialog.setShowing(false)
            showError(it?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun observeDetail() {
        // Loading shows the dialog. Success and Error both hide it in the end, through the success
        // branch or through showDetailFailure.
        chaseRecordViewModel.detailResult.request(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)

                is RepoApiResult.Success -> {
                    binding.refreshLayout.finishRefresh()
                    loadingDialog.setShowing(false)
                    // Clearing the flag here, after any detail response, lets
                    // loadDetail send the next request on refresh or after a cancel.
                    requested = false

                    try {
                        val data = result.data
                        if (data == null) {
                            showDetailFailure(ErrorOutput())
                            return@request
                        }
                        // A response whose success is false or null leaves the list and title as
                        // they are.
                        if (data.success == true) {
                            Log.i("ChaseRecordDetailActy", "查詢 追号详情 成功!!!")
                            binding.gameNameText.text = data.t?.gameName
                            adapter.setData(data.t)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // An exception while filling the title or list is reported with the
                        // generic load-failed string, not the exception's message.
                        showDetailFailure(ErrorOutput(getString(StringRes.load_detail_failed)))
                    }
                }

                is RepoApiResult.Error -> showDetailFailure(result.error)
            }
        }
    }

    /**
     * The flag is cleared at once, so a later refresh can retry. Showing the error and hiding the
     * dialog are handed to runAfterLogin.
     */
    private fun showDetailFailure(it: ErrorOutput?) {
        Log.e("ChaseRecordDetailActy", "查詢 追号详情 失敗!!!")
        requested = false
        runAfterLogin {
            finishDetailFailure(it)
        }
    }

    /**
     * A null error shows no message, but the dialog is still hidden and the refresh indicator
     * stopped.
     */
    private fun finishDetailFailure(it: ErrorOutput?) {
        if (it != null) {
            showError(it)
        }
        loadingDialog.setShowing(false)
        binding.refreshLayout.finishRefresh()
    }

    private fun initRefresh() {
        // A pull while a detail request is pending sends nothing new, because loadDetail checks
        // the flag; the indicator is stopped right after the call either way.
        binding.refreshLayout.setOnRefreshListener {
            loadDetail()
            binding.refreshLayout.finishRefresh()
        }
    }

    private fun initClicks() {
        binding.backButton.setOnClickListener {
            finish()
        }

        // Toggles the side drawer. GameMenuRefreshEvent is posted only on opening, before the
        // drawer opens, so subscribers can update the menu first.
        binding.menuButton.setOnClickListener {
            hideKeyboard(this)

            if (binding.drawerLayout.isDrawerOpen(binding.drawerContent)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.drawerContent)
            }
        }
    }

    /**
     * Looks up a SkinFragment under its class-name tag. If one is already attached, for example
     * after recreation, it is shown again. Otherwise a new one is added to fragment_container, so
     * the container never receives a second copy.
     */
    private fun initFragment() {
        try {
            val fragmentView = IdResources.fragment_container

            val tag = SkinFragment::class.java.simpleName
            val fm = supportFragmentManager

            val existing = fm.findFragmentByTag(tag) as? SkinFragment
            val fragment: SkinFragment
            if (existing != null) {
                fragment = existing
                fm.defaultCommit(fragment, tag, false, null) {
                    this.show(fragment)
                }
            } else {
                fragment = SkinFragment.newInstance()
                fm.defaultCommit(fragment, tag, false, null) {
                    this.add(fragmentView, fragment, tag)
                }
            }
            // Lets the fragment close the drawer that holds it.
            fragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }
            // The drawer content is stretched to the full screen width reported by DeviceInfo.
            binding.drawerContent.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Skips the request while a previous one has not finished yet
    fun loadDetail() {
        if (requested) {
            return
        }
        requested = true
        chaseRecordViewModel.fetchDetail(chaseId)
    }

    /**
     * The color name is "skinAccent" plus the style, and the drawable name is "skin_bar_" plus the
     * lowercased style; for style "Red" these are skinAccentRed and skin_bar_red. A color that
     * cannot be resolved becomes 0, which is still applied.
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)

        val textColor =
            ColorResolver.getColorByName(this, "skinAccent${skinStyle}") ?: 0
        val barBackground =
            ColorResolver.getDrawable(this, "skin_bar_${skinStyle.lowercase()}")

        applySkin(textColor, barBackground)
    }

    /**
     * The title text and the icon tint use the same color. A null drawable leaves the header with
     * no background.
     */
    private fun applySkin(
        textColor: Int,
        barBackground: Drawable?,
    ) {
        binding.titleBar.setTitleColor(textColor)
        binding.titleBar.setIconColorFilter(textColor)

        binding.headerLayout.background = barBackground
    }

    companion object {}
}
