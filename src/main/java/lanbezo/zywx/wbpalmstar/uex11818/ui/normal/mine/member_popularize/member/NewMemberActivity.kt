/*
 * Hosts a MemberFragment under a title bar and closes itself on several signals. onCreate inflates
 * the binding, attaches the fragment synchronously, then sets the title and hides the right
 * button. Back taps, the home menu item and an OK result for request code 3456 all go through
 * onBackPressed. onClose from the fragment and a LogoutEvent call finish directly.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.member

import hx.ActivityBindingFactory
import hx.BindingMode

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityNewMemberBinding

import org.greenrobot.eventbus.ThreadMode

import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent

import app.base.BaseActivity
import ir.MemberFragment

import org.greenrobot.eventbus.Subscribe

import wm.StringRes

import yj.ColorResolver

import delegate.LazyBinding
import delegate.getValue

class NewMemberActivity: BaseActivity(), View.OnClickListener ,
    MemberFragment.CloseListener {
    /**
     * Holds the fragment attached in setupFragment and stays null until onCreate runs.
     */
    private var fragment: MemberFragment? = null
    /**
     * Built through LazyBinding in INFLATE mode, and first read by setContentView in onCreate.
     */
    private val binding by LazyBinding {
        ActivityBindingFactory.create(this, ActivityNewMemberBinding::class.java, BindingMode.INFLATE)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupFragment()
        setupToolbar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
     // The screen is left only when both conditions hold, and any other result or code is ignored.
     if(resultCode==RESULT_OK&&requestCode==3456){
         onBackPressed()
     }
    }
    private fun setupFragment() {
        fragment = MemberFragment()
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, fragment!!)
            .commitNow()
        // The activity is the listener itself, and onClick sends the back button's id to
        // onBackPressed.
        binding.titleBar.backButton.setOnClickListener(this)

    }
    private fun setupToolbar() {
        binding.titleBar.titleText.text = resources.getString(StringRes.new_member_title);
        binding.titleBar.rightButton.visibility = View.GONE;
        binding.titleBar.backButton.setOnClickListener( this)
    }

    /**
     * MemberFragment calls this through CloseListener, and it finishes directly without going
     * through onBackPressed.
     */
    override fun onClose() {
       finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("BaseActivity", "LogoutEvent");
        // Closes this screen on logout and is delivered on the main thread.
        finish()
    }

    override fun onClick(v: View?) {
        val id=v?.id
        // If v is null, id is null and the comparison fails, so nothing happens.
        if(id==binding.titleBar.backButton.id){
            onBackPressed()
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed();
        }
        // Home still falls through to super, so the return value comes from the base class.
        return super.onOptionsItemSelected(item)
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // The resource name is built from the lowercased style, so "Night" becomes
        // "skin_bar_night".
        ColorResolver.setSkinBackground(binding.titleBar.toolBar, "skin_bar_"+skinStyle.lowercase())
    }

}
