/*
 * Shows the money screen inside a fragment: the same drawer with a TipFragment menu and a
 * BottomFragment at the bottom. Both are managed through childFragmentManager, so lookups by tag
 * stay within this fragment. onCreateView returns the binding root, and onViewCreated runs
 * initView, which builds the menu, pushes the toolbar down, wires the back and menu buttons, then
 * attaches the bottom fragment. Back asks the hosting NormalActivity to hide the money page and
 * restore its tab.
 */
package org.sytavik.wbpalmstar.uex11818.ui.money

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import hx.BindingMode
import hx.FragmentBindingFactory
import app.common.DimenUtils
import app.common.NavigationHelper
import com.fuzh.vnsx3.vnsxv3.databinding.BankItemBinding
import delegate.ViewBindingProperty2
import delegate.getValue
import org.greenrobot.eventbus.EventBus
import yj.FragmentUtils as FragmentNavigator
import fx.ViewUtils
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.ui.BaseActivity as NormalActivity
import res.MenuAdapter
import display.DensityUtils
import tip.TipFragment
import base.BaseFragment

class MoneyFragment : BaseFragment() {
    /**
     * Inflated with a null parent and not attached, so onCreateView can return the root as the
     * fragment's view.
     */
    val binding: BankItemBinding by ViewBindingProperty2 {
        FragmentBindingFactory.create(this, BankItemBinding::class.java, null, false, BindingMode.INFLATE)
    }

    private fun setupGameMenu() {
        // Exceptions here are printed and swallowed, leaving the screen without a working menu.
        try {
            binding.menuPanel.layoutParams.apply {
                width = DimenUtils.getScreenWidth()
            }
            val transactId: Int = MenuAdapter.gameMenuContainer
            val tag = TipFragment::class.java.simpleName
            val fragmentManager = childFragmentManager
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

            fragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addBottomFragment() {
        val containerId = binding.bottomContainer.id
        val tag = BottomFragment::class.java.simpleName
        val tagFragment = childFragmentManager.findFragmentByTag(tag)

        // Unlike the activity, this code keeps an existing BottomFragment found by its class-name
        // tag and shows it rather than replacing it.
        val fragment = if (tagFragment is BottomFragment) {
            FragmentNavigator.defaultCommit(childFragmentManager, tagFragment, tag, false, null) {
                show(tagFragment)
            }
            tagFragment
        } else {
            BottomFragment().also { newTagFragment ->
                FragmentNavigator.defaultCommit(childFragmentManager, newTagFragment, tag, false, null) {
                    add(containerId, newTagFragment, tag)
                }
            }
        }

        // Set after the commit on both paths, so a reused fragment gets a new listener. Navigation
        // uses the bottom fragment's context at click time.
        fragment.setListener(object : BottomFragment.Listener {
            override fun onLoginClick() {
                NavigationHelper.openLogin(fragment.requireContext())
            }

            override fun onRegisterClick() {
                NavigationHelper.openRegister(fragment.requireContext())
            }
        })
    }

    private fun initView() {
        setupGameMenu()

        val toolBar: Toolbar = binding.toolBar
        // 80dp in pixels, at least one pixel
        val px = 80 * DensityUtils.density()
        // With density 2.0, px is 160 and the margin is 160. With density 0.01, px is 0.8 and is
        // raised to 1. A px of 0 or less is rounded as it is.
        val topMargin: Int = (if (px > 0.0f && px < 1.0f) 1.0f else px).roundToInt()
        ViewUtils.setMargins(toolBar, top = topMargin)

        binding.backButton.setOnClickListener {
            (requireActivity() as? NormalActivity)?.apply {
                hideMoneyPage()
                restoreTab()
            }
        }

        binding.menuButton.setOnClickListener {
            // Same toggle as the activity's: the width is reset first, and the refresh event is
            // posted only when opening.
            binding.menuPanel.layoutParams.apply { width = DimenUtils.getScreenWidth() }
            if (binding.drawerLayout.isDrawerOpen(binding.menuPanel)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.menuPanel)
            }
        }

        addBottomFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
}
