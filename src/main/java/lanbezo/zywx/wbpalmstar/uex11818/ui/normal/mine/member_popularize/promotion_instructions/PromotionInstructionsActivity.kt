/*
 * Shows the promotion instructions screen, with a title bar above a PromotionInstructionsFragment.
 * onCreate inflates the binding, sets the title, wires the back button and hides the right button,
 * then attaches the fragment synchronously. The activity's DisposableBag is handed to the fragment
 * when it is created, so both share that one container. The back button calls finish, the home
 * item goes through onBackPressed, and a LogoutEvent finishes the screen.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.promotion_instructions

import hx.ActivityBindingFactory
import hx.BindingMode

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityPromotionInstructionsBinding

import jr.DisposableBag

import org.greenrobot.eventbus.ThreadMode

import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent

import app.base.BaseActivity

import org.greenrobot.eventbus.Subscribe

import wm.StringRes

import yj.ColorResolver

import delegate.LazyBinding
import delegate.getValue

class PromotionInstructionsActivity : BaseActivity() {
    private var fragment: PromotionInstructionsFragment? = null
    /**
     * Created along with the activity, so it already exists when setupFragment passes it to
     * newInstance.
     */
    private val disposables = DisposableBag()
    private val binding by LazyBinding {
        ActivityBindingFactory.create(this, ActivityPromotionInstructionsBinding::class.java, BindingMode.INFLATE)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupToolbar()
        setupFragment()
    }


    private fun setupFragment() {
         fragment = PromotionInstructionsFragment.newInstance(disposables)
        // commitNow attaches the fragment synchronously, before onCreate returns.
        supportFragmentManager.beginTransaction().replace(binding.fragmentContainer.id, fragment!!).commitNow()
    }

    private fun setupToolbar() {
        binding.titleBar.titleText.text = resources.getString(StringRes.promotion_instructions_title)
        binding.titleBar.backButton.setOnClickListener { onBackClicked(it) }
        binding.titleBar.rightButton.visibility = View.GONE
    }

    /**
     * The back button closes the screen with finish, while the home menu item uses onBackPressed.
     */
    private fun onBackClicked(view: View) {
        finish()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("BaseActivity", "LogoutEvent");
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed();
        }
        // The home item still reaches super, so the return value comes from the base class.
        return super.onOptionsItemSelected(item)
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // The resource name is "skin_bar_" plus the lowercased style, so "Dark" gives
        // "skin_bar_dark".
        ColorResolver.setSkinBackground(binding.titleBar.toolBar, "skin_bar_"+skinStyle.lowercase())
    }

}
