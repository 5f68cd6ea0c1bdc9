package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import bp.PromotionCategoryListener
import ext.collectWithLifecycle
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.PromotionDetailFragment
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.Promotion
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityPromotionBinding
import viewmodel.MainViewModel

/**
 * The promotions page (NavPage.Others.Promotion): hosts [PromotionFragment], and a promotion picked
 * there opens its [PromotionDetailFragment] on top (back returns to the list). Extra [EXTRA_TAB]
 * picks the tab shown first (2: Rewards).
 */
class PromotionActivity : AppCompatActivity() {

    val binding by lazy { ActivityPromotionBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.ivBack.setOnClickListener { onBackPressed() }
        ViewModelProvider(this)[MainViewModel::class.java].loadingFlow.collectWithLifecycle(this) {
            binding.pbLoading.isVisible = it
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.flContainer.id, PromotionFragment(), TAG_LIST)
                .commitNow()
        }
        (supportFragmentManager.findFragmentByTag(TAG_LIST) as? PromotionFragment)?.let { list ->
            list.selectedTabIndex = intent.getIntExtra(EXTRA_TAB, 0)
            list.selectListener = object : PromotionCategoryListener<Promotion> {
                override fun onSelect(select: Promotion) = openDetail(select)
            }
        }
    }

    private fun openDetail(promotion: Promotion) {
        supportFragmentManager.beginTransaction()
            .replace(binding.flContainer.id, PromotionDetailFragment.newInstance(promotion))
            .addToBackStack(null)
            .commit()
    }

    companion object {
        const val EXTRA_TAB = "promotion_tab"
        private const val TAG_LIST = "promotion_list"
    }
}
