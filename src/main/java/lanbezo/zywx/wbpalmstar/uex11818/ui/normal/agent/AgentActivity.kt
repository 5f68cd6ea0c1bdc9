/*
 * Runs the agent screen: a five-tab pager with titles from string resources, a side drawer holding
 * a skin fragment, and a back button. onCreate sets the binding as the content view, wires the
 * views, then asks the view model to load data. A selected tab's title is shown bold and an
 * unselected one plain, by replacing the tab text with a styled span. Swiping between pages is
 * turned off. Opening the drawer first posts a menu-refresh event on the default event bus.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent

import agentpage.AgentPagerAdapter
import agentpage.AgentViewModel
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import bt.AppComponent
import app.base.BaseActivity
import hx.FragmentBindingFactory as BindingFactory
import hx.BindingMode
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityAgentBinding
import delegate.LazyBinding
import delegate.getValue
import ss.DeviceInfo
import yj.FragmentUtils.defaultCommit
import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import res.R
import tip.SkinFragment

class AgentActivity : BaseActivity() {
    /**
     * The lambda ignores its activity parameter and inflates through the factory with this; the
     * binding is first read in onCreate.
     */
    private val binding: ActivityAgentBinding by LazyBinding { _: ComponentActivity ->
        BindingFactory.create(this, ActivityAgentBinding::class.java, BindingMode.INFLATE)
    }
    /**
     * run executes while the activity is constructed, so AppComponent.get() is called then; the
     * wrapped lambda builds the view model through ViewModelProvider with that factory, so the
     * instance is kept across configuration changes.
     */
    private val viewModel: AgentViewModel by run {
        val appFactory = AppComponent.get()
        LazyBinding { _: ComponentActivity -> ViewModelProvider(this, appFactory).get(AgentViewModel::class.java) }
    }
    
    /**
     * Deferred because getString needs the activity's resources, which are not ready while fields
     * initialise; list order fixes tab order, positions 0 to 4.
     */
    private val tabTitlesLazy = lazy {
        listOf(
            getString(R.string.agent_tab_first),
            getString(R.string.agent_tab_second),
            getString(R.string.agent_tab_third),
            getString(R.string.agent_tab_fourth),
            getString(R.string.agent_tab_fifth)
        )
    }

    @Suppress("UNCHECKED_CAST")
    private val tabTitles: List<String>
        get() = tabTitlesLazy.value
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        
        initViews()
        viewModel.loadData()
    }
    
    private fun initViews() {
        setupMenuButton()
        setupViewPager()
        setupFragment()

        binding.backButton.setOnClickListener { onBackPressed() }
    }
    
    private fun setupMenuButton() {
        binding.menuButton.setOnClickListener {
            hideKeyboard(this)
            // Acts as a toggle: an open drawer is closed, and a closed one gets the refresh event
            // posted before it opens.
            if (binding.drawerLayout.isDrawerOpen(binding.drawerContent)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.drawerContent)
            }
        }
    }
    
    private fun setupViewPager() {
        // With five titles the limit is 5, so every page is created and kept rather than rebuilt
        // when tabs switch.
        binding.viewPager.offscreenPageLimit = tabTitles.size
        binding.viewPager.adapter = AgentPagerAdapter(this, tabTitles)
        // Labels tab n with tabTitles[n], the same list the adapter receives.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
        binding.tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator)
        binding.tabLayout.setTabTextColors(
            Color.parseColor("#CCFFFFFF"),                  // 未选中
            Color.parseColor("#FFFFFF")                 // 选中
        )

        // 设置第一个Tab为粗体
        val firstTab = binding.tabLayout.getTabAt(0)
        // The selection listener is added after attach, so the initially selected first tab never
        // receives onTabSelected and is bolded here instead.
        val firstTitle = firstTab?.text.toString().trim()
        val firstSpannable = android.text.SpannableString(firstTitle)
        firstSpannable.setSpan(
            android.text.style.StyleSpan(android.graphics.Typeface.BOLD),
            0,
            firstTitle.length,
            android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        firstTab?.text = firstSpannable

        // 监听Tab切换，设置粗体
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Rebuilds the trimmed title with a bold span over its whole length; a tab with no
                // text is left unchanged.
                val title = tab.text?.toString()?.trim() ?: return
                val spannable = android.text.SpannableString(title)
                spannable.setSpan(
                    android.text.style.StyleSpan(android.graphics.Typeface.BOLD),
                    0,
                    title.length,
                    android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tab.text = spannable
            }
            // Same rebuild with NORMAL style, so the tab losing selection drops its bold.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val title = tab.text?.toString()?.trim() ?: return
                val spannable = android.text.SpannableString(title)
                spannable.setSpan(
                    android.text.style.StyleSpan(android.graphics.Typeface.NORMAL),
                    0,
                    title.length,
                    android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tab.text = spannable
            }
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })


        // Pages still change when a tab is tapped, through the mediator.
        binding.viewPager.isUserInputEnabled = false // 禁止左右滑动
    }
    
    private fun setupFragment() {
        try {
            val hostViewId = R.id.drawer_fragment_container
            val fragmentTag = SkinFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            // The tag is the class's simple name; a fragment restored by the manager after
            // recreation is found here and shown, so a second copy is not added.
            val existingFragment = fragmentManager.findFragmentByTag(fragmentTag) as? SkinFragment
            val skinFragment: SkinFragment
            if (existingFragment != null) {
                skinFragment = existingFragment
                defaultCommit(fragmentManager, skinFragment, fragmentTag, false, null) { show(skinFragment) }
            } else {
                skinFragment = SkinFragment.newInstance()
                // A new fragment goes into the drawer container under the same tag used for the
                // lookup above.
                defaultCommit(fragmentManager, skinFragment, fragmentTag, false, null) { add(hostViewId, skinFragment, fragmentTag) }
            }

            // Set on both paths, so closing from inside the fragment closes the drawer whether it
            // was new or restored.
            skinFragment.setOnCloseListener { binding.drawerLayout.closeDrawers() }

            // Makes the drawer as wide as the screen.
            binding.drawerContent.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            // A failure is only printed; the remaining setup steps in the block are skipped and
            // the activity carries on.
            e.printStackTrace()
        }
    }
}
