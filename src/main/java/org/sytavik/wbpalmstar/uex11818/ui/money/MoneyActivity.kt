/*
 * Hosts the money screen: a drawer whose panel holds a TipFragment menu, a title bar with back and
 * menu buttons, and a BottomFragment whose login and register callbacks go through
 * NavigationHelper. onCreate sets the content view, then setupClickListeners builds the menu,
 * registers this activity as the click listener for both title-bar buttons and places the bottom
 * fragment. The activity itself is the View.OnClickListener and dispatches on view id. Toggling
 * the menu posts GameMenuRefreshEvent on EventBus just before the drawer opens.
 */
package org.sytavik.wbpalmstar.uex11818.ui.money

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import app.base.BaseActivity
import hx.BindingMode
import hx.FragmentBindingFactory
import app.common.DimenUtils
import app.common.NavigationHelper
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityMoneyBinding
import delegate.ViewBindingProperty
import delegate.getValue
import org.greenrobot.eventbus.EventBus
import yj.FragmentUtils as FragmentNavigator
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import res.MenuAdapter
import tip.TipFragment

class MoneyActivity : BaseActivity(), View.OnClickListener {
    val binding: ActivityMoneyBinding by ViewBindingProperty {
        FragmentBindingFactory.create(this, ActivityMoneyBinding::class.java, BindingMode.INFLATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupClickListeners()
    }

    private fun setupClickListeners() {
        setupGameMenu()
        binding.titleBar.backButton.setOnClickListener(this)
        binding.titleBar.menuButton.setOnClickListener(this)

        showBottomFragment()
    }

    /**
     * Always builds a new BottomFragment and replaces whatever the bottom container holds, so
     * after a recreation the restored instance is swapped for a fresh one that carries this
     * listener.
     */
    fun showBottomFragment() {
        val manager: FragmentManager = supportFragmentManager
        val fragment = BottomFragment()
        fragment.setListener(object : BottomFragment.Listener {
            override fun onLoginClick() {
                NavigationHelper.openLogin(this@MoneyActivity)
            }

            override fun onRegisterClick() {
                NavigationHelper.openRegister(this@MoneyActivity)
            }
        })
        manager.beginTransaction()
            .replace(binding.bottomContainer.id, fragment)
            .commit()
    }

    private fun setupGameMenu() {
        // Any exception while building the menu is printed and swallowed, so the screen still
        // opens without a menu.
        try {
            binding.menuPanel.layoutParams.apply {
                width = DimenUtils.getScreenWidth()
            }
            val transactId: Int = MenuAdapter.gameMenuContainer
            val tag = TipFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            // The simple class name is the tag used both to find and to add the menu fragment.
            val tagFragment = fragmentManager.findFragmentByTag(tag)

            // Reuse the menu fragment when it is already attached, otherwise create and add it
            val fragment = if (tagFragment is TipFragment) {
                FragmentNavigator.defaultCommit(fragmentManager, tagFragment, tag, false, null) {
                    show(tagFragment)
                }
                tagFragment
            } else {
                TipFragment.newInstance().also { newTagFragment ->
                    FragmentNavigator.defaultCommit(fragmentManager, newTagFragment, tag, false, null) {
                        add(transactId, newTagFragment, tag)
                    }
                }
            }

            // Set on both the reused and the new fragment, so either one closes the drawer.
            fragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches neither button, so the click is ignored.
        val id = v?.id
        if (id == binding.titleBar.backButton.id) {
            onBackPressed()
        } else if (id == binding.titleBar.menuButton.id) {
            toggleMenu()
        }
    }

    fun toggleMenu() {
        // The width is reset to the screen width before each toggle. The event is posted only when
        // opening, before openDrawer.
        binding.menuPanel.layoutParams.apply {
            width = DimenUtils.getScreenWidth()
        }
        if (binding.drawerLayout.isDrawerOpen(binding.menuPanel)) {
            binding.drawerLayout.closeDrawers()
        } else {
            EventBus.getDefault().post(GameMenuRefreshEvent())
            binding.drawerLayout.openDrawer(binding.menuPanel)
        }
    }
}
