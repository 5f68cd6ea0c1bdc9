/*
 * Shows and edits one member's rebate rates and member type, general (0) or acting (1). onCreate
 * reads the userId extra, wires the views, starts collecting two view-model flows and then asks
 * the view model to load rebates. The rebate flow fills the list and sets the type; the modify
 * flow shows a loading dialog, then closes the screen on success or shows the error. Pressing OK
 * builds a save request from the adapter's selected rebates and the current hyType and sends it
 * for the same userId. Editing is possible only when the logged-in user's isModfiyOdds value is
 * exactly "1".
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.member

import hx.ActivityBindingFactory
import hx.BindingMode

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bt.AppComponent
import app.account.PopularizeViewModel

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityMemberRebateModifyBinding

import ir.RebateAdapter

import java.util.Locale

import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserInviteSaveEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.UserMemberRebate
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common.UserRebateEntity

import app.appearance.ThemeManager as AppearanceManager

import app.base.BaseActivity

import app.common.ToastUtils

import wm.StringRes

import yj.ColorResolver
import ext.collectWithLifecycle

import delegate.LazyBinding
import delegate.getValue

class MemberRebateModifyActivity : BaseActivity(), View.OnClickListener {
    private val binding: ActivityMemberRebateModifyBinding by LazyBinding{
        ActivityBindingFactory.create(this, ActivityMemberRebateModifyBinding::class.java, BindingMode.INFLATE)
    }
    // The factory is obtained when the activity is constructed; the view model itself is created on first use
    private val popularizeViewModel: PopularizeViewModel by AppComponent.viewModelFactory().let { factory ->
        LazyBinding{
            ViewModelProvider(this, factory).get(PopularizeViewModel::class.java)
        }
    }
    /**
     * Read once when the activity is constructed and not reassigned in this class; any value other
     * than "1" leaves the screen read-only.
     */
    private var canModifyOdds = UserDataManager.userInfo.isModfiyOdds == "1"
    /**
     * Stays empty when the "userId" extra is missing, and that empty id is still passed to
     * loadRebates and saveInvite.
     */
    private var userId = ""
    /**
     * Kept in step with the selected state of the two type layouts by selectHyType.
     */
    private var hyType = 0
    private val rebateAdapter by lazy{
        RebateAdapter()
    }

    private fun initRecycler(){
        rebateAdapter.setEditable(canModifyOdds)
        binding.rebateList.adapter = rebateAdapter
        val layoutManager = LinearLayoutManager(binding.rebateList.context,RecyclerView.VERTICAL,false)
        binding.rebateList.layoutManager = layoutManager

    }

    private fun initTitle(){
        binding.title.titleText.text = resources.getString(StringRes.member_title)
        binding.title.subtitle.visibility = View.GONE
        binding.title.backButton.setOnClickListener(this)
    }
    private fun observeRebates(){
         popularizeViewModel.rebateFlow().collectWithLifecycle(this) {
             when(it){
                 is RepoApiResult.Success -> {
                     val rebateRsp = it.data
                     // A fresh list is built on each result, so a null response or entity clears
                     // the rows instead of keeping old ones.
                     val rebates: MutableList<UserMemberRebate> = ArrayList()
                     if (rebateRsp != null) {
                         val entity = rebateRsp.userMemberRebateEntity
                         if (entity != null) {
                             for (i in entity.userRebateList) {
                                 // thirdGame is forced to false on every loaded rebate before it
                                 // reaches the adapter.
                                 i.thirdGame = false
                                 rebates.add(i)
                             }
                             // A missing hyType counts as general (0); any non-zero value selects
                             // acting, e.g. 2 is stored as 1.
                             this@MemberRebateModifyActivity.selectHyType(entity.hyType?:0)
                         }
                     }
                     rebateAdapter.setData(rebates)
                     binding.rebateList.isNestedScrollingEnabled = false
                 }
                 else -> Unit
             }
         }
    }
    private fun observeModify(){
        popularizeViewModel.modifyFlow().collectWithLifecycle(this) {
            when(it){
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)
                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    // The screen is finished before the toast, which is shown through
                    // AppearanceManager's context rather than this activity.
                    finish()
                    ToastUtils.show(AppearanceManager.context,StringRes.modify_success)
                }
                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    // The screen stays open after an error so the user can submit again.
                    showError(it.error.msg)
                }
            }
        }
    }
    private fun submitRebates(){
        val modifyRebate = RequestUserInviteSaveEntity()
        modifyRebate.hyType = hyType
        val rebatesArray = java.util.ArrayList<UserRebateEntity>()
        // Only entries in selectedRebates are sent, each reduced to its cateId and rebate; e.g.
        // two selected rows give a two-item cateRebates list.
        for (element in this.rebateAdapter.selectedRebates) {
            val userRebateEntity = UserRebateEntity()
            userRebateEntity.cateId = element.value.cateId
            userRebateEntity.rebate = element.value.rebate
            rebatesArray.add(userRebateEntity)
        }
        modifyRebate.cateRebates = rebatesArray
        // The outcome arrives through modifyFlow, handled in observeModify.
        popularizeViewModel.saveInvite(userId,modifyRebate)
    }
    private fun selectHyType(type: Int) {
        // Any value other than 0 stores 1, so hyType is always 0 or 1.
        if (type == 0) {
            binding.typeGroup.generalLayout.isSelected = true
            binding.typeGroup.actingLayout.isSelected = false
            this.hyType = 0
        } else {
            binding.typeGroup.generalLayout.isSelected = false
            binding.typeGroup.actingLayout.isSelected = true
            this.hyType = 1
        }
    }

    private fun initTypeAndButtons(){
        // Disabled layouts don't deliver clicks, so the listeners set below have no effect when
        // editing is not allowed.
        if (!this.canModifyOdds) {
            binding.tipView.visibility = View.GONE
            binding.typeGroup.generalLayout.isEnabled = false
            binding.typeGroup.actingLayout.isEnabled = false
        }
        binding.typeGroup.generalLayout.setOnClickListener(this)
        binding.typeGroup.actingLayout.setOnClickListener(this)
        // Shows the default general type until the loaded hyType replaces it.
        this.selectHyType(this.hyType)
        binding.btnOk.setOnClickListener(this)
        binding.btnCancel.setOnClickListener(this)
        // Alpha 77 of 255 leaves the cancel button's background about 30% opaque.
        binding.btnCancel.background.alpha = 77

    }

    override fun onClick(view: View?) {
        when(view?.id){
            binding.title.backButton.id -> onBackPressed()
            binding.btnOk.id -> submitRebates()
            binding.btnCancel.id -> finish()
            binding.typeGroup.generalLayout.id -> selectHyType(0)
            binding.typeGroup.actingLayout.id -> selectHyType(1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        userId = intent.getStringExtra("userId")?:""
        initTitle()
        initTypeAndButtons()
        initRecycler()
        // Both collectors are set up before loadRebates is called, so they are already in place
        // when its result is emitted.
        observeRebates()
        observeModify()
        popularizeViewModel.loadRebates(userId)
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Skin resources are looked up by name with the style lowercased in Locale.ROOT, e.g.
        // "Red" gives "skin_bar_red".
        ColorResolver.setSkinBackground(binding.title.toolBar,"skin_bar_${skinStyle.lowercase(Locale.ROOT)}")
        ColorResolver.setSkinBackground(binding.typeGroup.ivActingMember,"bg_radio_selector_${skinStyle.lowercase(Locale.ROOT)}")
        ColorResolver.setSkinBackground(binding.typeGroup.ivGeneralMember,"bg_radio_selector_${skinStyle.lowercase(Locale.ROOT)}")
        ColorResolver.setSkinBackground(binding.btnOk,"skin_button_square_shape_${skinStyle.lowercase(Locale.ROOT)}")
        ColorResolver.setSkinBackground(binding.btnCancel,"skin_btn_credit_effect_${skinStyle.lowercase(Locale.ROOT)}_light")
        ColorResolver.setTextColorByName(binding.btnCancel,"skin_select_button_text_effect_${skinStyle.lowercase(Locale.ROOT)}_light")

    }
}
