/*
 * Settings screen with a skin list, a toolbar tinted per skin, and a side drawer that hosts a
 * SkinFragment. onCreate sets the content view first, then builds the list, wires the buttons and
 * attaches the fragment, since each of these steps reaches into the binding's views. Choosing a
 * skin in the list calls applySkin, which also repaints the toolbar. Opening the drawer first
 * posts a GameMenuRefreshEvent, and a LogoutEvent closes the screen.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.change_skin

import android.os.Bundle
import android.util.Log
import hx.ActivityBindingFactory
import hx.BindingMode
import com.fuzh.vnsx3.vnsxv3.databinding.SystemSettingsBinding
import tip.SkinFragment
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import app.base.BaseActivity
import ss.DeviceInfo
import vq.SkinListAdapter
import res.IdResources
import yj.ColorResolver
import yj.FragmentUtils
import delegate.LazyBinding
import delegate.getValue

class SystemSettingsActivity : BaseActivity() {

    companion object

    /**
     * Inflated on first access, so the setContentView call in onCreate is what creates the views.
     */
    private val binding: SystemSettingsBinding by LazyBinding {
        ActivityBindingFactory.create(this, SystemSettingsBinding::class.java, BindingMode.INFLATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupSkinList()
        setupClickListeners()
        showSkinFragment()
    }

    private fun setupSkinList() {
        val colorList = binding.rvSkin
        val adapter = SkinListAdapter { applySkin(it) }
        // Preselects the stored skin index so the list starts on the skin already in use.
        adapter.selectIndex(SystemSettingsManager.currentColorIndex())
        colorList.adapter = adapter
    }

    private fun showSkinFragment() {
        try {
            val u8ResId = IdResources.skinFragmentContainer
            val tag = SkinFragment::class.java.simpleName
            // A fragment already registered under this tag is shown instead of added, so the tag
            // never holds two instances.
            var fragment = supportFragmentManager.findFragmentByTag(tag) as? SkinFragment
            if (fragment != null) {
                FragmentUtils.defaultCommit(supportFragmentManager, fragment, tag, false, null) { show(fragment!!) }
            } else {
                fragment = SkinFragment.newInstance()
                FragmentUtils.defaultCommit(supportFragmentManager, fragment, tag, false, null) { add(u8ResId, fragment!!, tag) }
            }

            // Set in both branches, so the fragment's close action always closes the drawer.
            fragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }
            // The drawer panel is widened to the full screen width.
            binding.drawerContent.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Locale.ROOT keeps the resource name independent of the device language, e.g. "Blue"
        // becomes "skin_bar_blue".
        val skinStr = skinStyle.lowercase(Locale.ROOT)
        ColorResolver.setSkinBackground(binding.toolBar, "skin_bar_$skinStr")
    }
    private fun setupClickListeners() {

        binding.btnBack.setOnClickListener {
            onBackPressed()
        }
        binding.btnMenu.setOnClickListener {
            hideKeyboard(this)
            // The same button toggles the drawer; the refresh event is posted only on the opening
            // path, before the drawer opens.
            if (binding.drawerLayout.isDrawerOpen(binding.drawerContent)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.drawerContent)
            }
        }
    }

    /**
     * Delivered on the main thread; any posted LogoutEvent finishes this screen.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(logoutEvent: LogoutEvent) {
        Log.i("SystemSettingsActivity", "LogoutEvent")
        finish()
    }

}
