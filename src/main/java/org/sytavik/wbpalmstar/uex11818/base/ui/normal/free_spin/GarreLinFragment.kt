/*
 * Shows a screen of free spin records split by status. Tabs sit above a vertical list. setupView
 * styles every view for either the "ph" theme or the default look. It then starts observing the
 * shared GarreLinViewModel result, which feeds loading flags to MainViewModel, per-status counts
 * to the tab adapter and errors to the host activity. A tab click reads the latest successful
 * result and fills the list for that status. An item click opens a grid dialog for unused spins or
 * a game dialog for used ones.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.free_spin

import android.graphics.Color
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import app.account.GarreLinViewModel
import viewmodel.MainViewModel
import ext.collectWithLifecycle
import ext.getColorByName as getSkinColor
import ext.loadImage
import ext.setSize
import ext.setMargins
import ext.setSkinBackground
import delegate.ViewBindingProperty
import delegate.getValue
import hx.BaseBindingFragment
import hx.BindingMode
import hx.createViewBinding as createFragmentBinding
import androidx.core.view.isVisible
import or.setFontWeight
import or.dp
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.GarreLinData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.GarreLinStatus
import app.appearance.ThemeManager
import app.base.BaseActivity as ErrorDisplayHost
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentGarreLinBinding
import app.garrelin.GarreLinAdapter
import app.garrelin.GarreLinGameUsedDialog
import app.garrelin.GarreLinGridDialog
import app.garrelin.GarreLinTabAdapter

/**
 * 免费旋转fragment页面
 */
class GarreLinFragment : BaseBindingFragment<FragmentGarreLinBinding>() {
    /**
     * Scoped to the activity, so this fragment shares the instance with anything else that asks
     * the same activity for it. Here it only receives loading on/off flags.
     */
    private val mainViewModel: MainViewModel by ViewBindingProperty {
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }
    /**
     * The factory is fetched once, when the property is set up. The GarreLinViewModel is also
     * activity-scoped, so its last result is still there when this fragment's view is rebuilt.
     */
    private val garreLinViewModel: GarreLinViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty { ViewModelProvider(requireActivity(), factory)[GarreLinViewModel::class.java] }
    }

    /**
     * The order of steps is free until the end: observeViewModel runs last, after both adapters
     * exist, because the result collector casts those adapters to submit data.
     */
    override fun FragmentGarreLinBinding.setupView() {
        tabRecycler.run {
            // 设置Tab标签列表样式
            setSize(height = 44.dp<Int>())
            // With no item animator, resubmitted tab counts redraw at once instead of running the
            // default change animation.
            itemAnimator = null
            // One grid column per GarreLinStatus entry, so each tab takes an equal share of the
            // width.
            layoutManager = GridLayoutManager(context, GarreLinStatus.entries.size)
            // The click lambda captures the setupView receiver, so list updates go through this
            // same binding.
            adapter = GarreLinTabAdapter().apply {
                // 点击Tab标签后更新列表数据
                setOnTabClick { status ->
                    updateStatusList(this@setupView, status)
                }
            }
            // Under "ph" at night the texture name gets both suffixes. By day it gets only the
            // appearance suffix. Other themes use plain white instead.
            if (ThemeManager.currentTheme() == "ph") {
                val skinTextureRes = "ph_blue_tab_bg".addAppearanceSuffix()
                setSkinBackground(if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) skinTextureRes.addSkinColorSuffix() else skinTextureRes)
            } else {
                // 设置列表背景色
                setBackgroundColor(Color.WHITE)
            }
        }
        tabBackground.run {
            // 设置Tab标签列表背景颜色
            setSize(height = 4.dp<Int>())
            if(ThemeManager.currentTheme() == "ph") {
                // Used as an expression, the when must be exhaustive, so each AppearanceStyle has
                // to map to a color here.
                val backgroundColor = when(ThemeManager.appearanceStyle()){
                    AppearanceStyle.DAY -> Color.parseColor("#F4F4F4")
                    AppearanceStyle.NIGHT ->  Color.parseColor("#000000")
                }
                setBackgroundColor(backgroundColor)
            }else{
                setBackgroundColor(Color.parseColor("#ECECF0"))
            }
        }

        listRecycler.run {
            // 列表样式
            itemAnimator = null
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = GarreLinAdapter().apply {
                setOnItemClick{
                    // 点击后展示Dialog弹窗
                    showGarreLinDialog(it)
                }
            }
            // Adding the decoration only when none exists keeps offsets from stacking if setup
            // runs again on the same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(SpacingItemDecoration())
            }
            if(ThemeManager.currentTheme() == "ph"){
                // Unlike the tab texture, this name always gets both suffixes, whatever the
                // appearance style.
                setSkinBackground("ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix())
            }else{
                // 设置列表背景色
                setBackgroundColor(Color.WHITE)
            }
        }
        // 设置没有记录提示图片
        if(ThemeManager.currentTheme() == "ph"){
            // The "ph" image is square, 120 by 120 dp; the default is 220 by 170 dp. Both get the
            // same 160 dp top margin below.
            noRecordImage.setSize(width = 120.dp<Int>(), height = 120.dp<Int>())
        }else{
            noRecordImage.setSize(width = 220.dp<Int>(), height = 170.dp<Int>())
        }
        noRecordImage.setMargins(top = 160.dp<Int>())
        noRecordImage.loadImage(OnlineResourceManager.staticVoucher("img_no_record".addAppearanceSuffix()))
        // 设置没有记录提示文字
        noDataText.run {
            if(ThemeManager.currentTheme() == "ph") {
                setFontWeight(510)
                // If the named skin color cannot be resolved, the text falls back to transparent.
                setTextColor(getSkinColor(context, "ph_secondary_text".addAppearanceSuffix()) ?: Color.TRANSPARENT)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
                // clone reads the current constraints from the root, so the root must be a
                // ConstraintLayout. Changes take effect only when applyTo writes them back.
                val constraintSet = ConstraintSet()
                constraintSet.clone(this@setupView.root)
                constraintSet.clear(this.id, ConstraintSet.BOTTOM)
                // Under "ph" the text is hung 8 dp below the image, after dropping its bottom
                // constraint.
                constraintSet.connect(this.id, ConstraintSet.TOP, noRecordImage.id, ConstraintSet.BOTTOM, 8.dp<Int>())
                constraintSet.applyTo(this@setupView.root)
            }else{
                setFontWeight(400)
                setTextColor(Color.parseColor("#4D3E4558"))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
                val constraintSet = ConstraintSet()
                constraintSet.clone(this@setupView.root)
                // By default the top constraint is dropped and the text's bottom is pinned to the
                // image's bottom, so it overlaps the lower edge of the image.
                constraintSet.clear(this.id, ConstraintSet.TOP)
                constraintSet.connect(
                    this.id,
                    ConstraintSet.BOTTOM,
                    noRecordImage.id,
                    ConstraintSet.BOTTOM
                )
                constraintSet.applyTo(this@setupView.root)
            }
        }

        // 设置最近优惠记录提示
        tvRecentlyHint.run {
            if(ThemeManager.currentTheme() == "ph") {
                setFontWeight(510)
                setTextColor(getSkinColor(context, "ph_secondary_text".addAppearanceSuffix()) ?: Color.TRANSPARENT)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
            }else{
                setFontWeight(400)
                setTextColor(Color.parseColor("#4D3E4558"))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
            }
            // This margin is applied in both themes, after the theme-specific text styling.
            setMargins(top = 8.dp<Int>())
        }
        observeViewModel(this)
    }

    /**
     * Observe中心化VM数据流
     * @param binding FragmentBinding
     */
    private fun observeViewModel(binding: FragmentGarreLinBinding) {
        // The collector runs only while the view lifecycle is active. Every branch clears or sets
        // the shared loading flag, so the indicator tracks the latest state.
        garreLinViewModel.getGarreLinResult().collectWithLifecycle(viewLifecycleOwner) { result ->
            when (result) {
                RepoApiResult.Loading -> {
                    mainViewModel.setLoading(true)
                }

                is RepoApiResult.Success -> {
                    // Only tab counts are refreshed here. For example, a map with UNUSED holding 3
                    // items gives the UNUSED tab a count of 3. A null map gives empty counts. This
                    // branch does not touch listRecycler.
                    mainViewModel.setLoading(false)
                    (binding.tabRecycler.adapter as? GarreLinTabAdapter)?.submitCounts(result.data?.mapValues { it.value.size }.orEmpty())
                }

                is RepoApiResult.Error -> {
                    // The error is shown only if the host activity is an ErrorDisplayHost.
                    // Otherwise only the loading flag is cleared.
                    mainViewModel.setLoading(false)
                    (activity as? ErrorDisplayHost)?.showError(result.error)
                }
            }
        }
        // 加载数据
        garreLinViewModel.loadFreeSpins()
    }

    /**
     * 根据Tab状态更新列表数据
     *
     * @param binding FragmentGarreLinBinding
     * @param status 点击的Tab状态
     */
    private fun updateStatusList(binding: FragmentGarreLinBinding, status: GarreLinStatus) {
        // 获取列表数据
        val dataList = (garreLinViewModel.getGarreLinResult().value as? RepoApiResult.Success)?.data?.get(status).orEmpty()

        // 是否置灰
        val isEnabled = status != GarreLinStatus.UNUSED

        // 提交列表数据
        (binding.listRecycler.adapter as? GarreLinAdapter)?.submitItems(
            dataList,
            isEnabled
        )

        // 显示暂无记录状态
        this.binding.run {
            // When the current result is Loading or Error, or the status has no entry, dataList is
            // empty and the no-data group is shown.
            groupNoData.isVisible = dataList.isEmpty()
            // 是否显示最近优惠记录
            tvRecentlyHint.isVisible = groupNoData.isVisible && isEnabled
        }
    }

    /**
     * 列表间距装饰类
     */
    class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Offsets are in pixels converted from dp. With three items, the first gets 16 dp above
         * and 10 dp below. The second and third get 0 dp above and 10 dp below, so gaps between
         * items are 10 dp.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // During removal this can be NO_POSITION, which is not 0, so such a view gets no top
            // offset.
            val position = parent.getChildAdapterPosition(view)
            val isFirst = position == 0

            // 顶部间距：第一个item有16dp，其他为0
            outRect.top = if (isFirst) 16.dp<Int>() else 0

            // 底部间距：所有item都有10dp
            outRect.bottom = 10.dp<Int>()

            // 左右间距：所有item都有12dp
            outRect.left = 12.dp<Int>()
            outRect.right = 12.dp<Int>()
        }
    }

    /**
     * Kept as a private extension on GarreLinFragment, so it reaches parentFragmentManager while
     * staying callable from setupView's click lambda.
     */
    companion object {
        /**
         * 显示FreeSpin Dialog
         *
         * @param garreLin FreeSpin对象
         */
        private fun GarreLinFragment.showGarreLinDialog(garreLin: GarreLinData) {
            // Statuses other than UNUSED and USED fall into the empty else branch, so clicking
            // those items does nothing.
            when (GarreLinStatus.fromStatusCode(garreLin.status)) {
                GarreLinStatus.UNUSED -> {// 未使用展示旋转Dialog
                    val bundle = bundleOf("key_free_spin" to garreLin)
                    val tag = GarreLinGridDialog::class.java.simpleName
                    val fragmentManager = parentFragmentManager
                    val existing = fragmentManager.findFragmentByTag(tag)
                    // If a fragment with this tag exists and is a GarreLinGridDialog, it is
                    // reused. It is shown again only when not visible. The return inside the
                    // inline let leaves the whole method, so no second dialog is created. An
                    // existing fragment of another type falls through to create a new one.
                    if (existing != null) {
                        // 已存在则直接复用
                        (existing as? GarreLinGridDialog)?.let { dialog ->
                            if (!dialog.isVisible) {
                                dialog.show(fragmentManager, tag)
                            }
                            return
                        }
                    }
                    // Reflection needs a public no-argument constructor and throws otherwise.
                    GarreLinGridDialog::class.java.getConstructor().newInstance()
                        .apply { arguments = bundle }
                        .show(fragmentManager, tag)
                }
                GarreLinStatus.USED -> {// 已使用展示游戏Dialog
                    val thirdGameOutput = GameConfigManager.getThirdGameData()
                    // The dict is null when there is no game data, no entry for the firm code, no
                    // used game id, or no id match. In that case the dialog receives a null
                    // argument.
                    val dict = thirdGameOutput?.thirdDictMap?.get(garreLin.firmCode)
                        ?.find { it.id.toString() == garreLin.usedGameIdList?.firstOrNull() }
                    val bundle = bundleOf("key_third_dict" to dict)
                    val tag = GarreLinGameUsedDialog::class.java.simpleName
                    val fragmentManager = parentFragmentManager
                    val existing = fragmentManager.findFragmentByTag(tag)
                    if (existing != null) {
                        // 已存在则直接复用
                        (existing as? GarreLinGameUsedDialog)?.let { dialog ->
                            if (!dialog.isVisible) {
                                dialog.show(fragmentManager, tag)
                            }
                            return
                        }
                    }
                    GarreLinGameUsedDialog::class.java.getConstructor().newInstance()
                        .apply { arguments = bundle }
                        .show(fragmentManager, tag)
                }else -> {

                }
            }
        }
    }

    /**
     * Both setupView and updateStatusList read their views from this property.
     */
    override val binding: FragmentGarreLinBinding by ViewBindingProperty {
        createFragmentBinding(this, FragmentGarreLinBinding::class.java, null, false, BindingMode.INFLATE)
    }
}
