/*
 * Shows the member screen: it inflates its binding, puts a single MemberFragment into the fragment
 * container and drives that fragment from a spinner in the title bar. Picking spinner item i
 * passes the index, as a string, to the fragment's selectTab, so the order of the
 * member_tab_titles array decides which tab each index means. In onCreate the fragment is
 * committed synchronously before the spinner is set up, so the selection callback a Spinner fires
 * for its initial item already finds the fragment attached. A LogoutEvent delivered on the main
 * thread closes the screen.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.member

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import hx.ActivityBindingFactory
import hx.BindingMode

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityMemberBinding

import org.greenrobot.eventbus.Subscribe

import ir.MemberFragment
import ir.MemberTabAdapter

import org.greenrobot.eventbus.ThreadMode

import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent

import app.base.BaseActivity

import wm.ArrayRes
import wm.BetResultColors
import wm.ColorResources
import res.IdResources
import wm.StringRes

import yj.ColorResolver

import delegate.LazyBinding
import delegate.getValue

class MemberActivity : BaseActivity() ,View.OnClickListener{
    private val binding: ActivityMemberBinding by LazyBinding{ ActivityBindingFactory.create(this, ActivityMemberBinding::class.java, BindingMode.INFLATE) }
    private var adapter: MemberTabAdapter = MemberTabAdapter(this)
    /**
     * Nullable, but never cleared in this class; the safe calls in addFragment and the spinner
     * listener only skip work if it were null.
     */
    private var fragment: MemberFragment? = MemberFragment()

    private fun addFragment(){
       fragment?.let {
           supportFragmentManager.beginTransaction().replace(IdResources.fragment_container, it).commitNow()
       }
    }
    private fun initSpinner(){
        adapter.setTabColor(BetResultColors.tab_color)
        adapter.setTabTextColor(ColorResources.tab_text_color)
        val titles = resources.getStringArray(ArrayRes.member_tab_titles)
        adapter.setTitles(titles)
        binding.title.spinner.adapter = adapter
        binding.title.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                view: AdapterView<*>?,
                view1: View?,
                i: Int,
                l: Long
            ) {
                fragment?.selectTab(i.toString())
            }

            override fun onNothingSelected(view: AdapterView<*>?) {
            }

        }
    }

    private fun initToolbar(){
        binding.title.titleText.text = resources.getString(StringRes.member_title)
        binding.title.backButton.setOnClickListener(this)

    }
    override fun onClick(view: View?) {
        when(view?.id){
            // Any other view id falls through the when without action.
            binding.title.backButton.id ->this.onBackPressed()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initToolbar()
        addFragment()
        initSpinner()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("BaseActivity","LogoutEvent")
        finish()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home triggers back navigation, yet the call still falls through to super, so the
        // returned value is whatever the base class gives.
        if(item.itemId == android.R.id.home){
            this.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // The toolbar background is looked up by name, e.g. skin style "Blue" resolves to
        // "skin_bar_blue".
        ColorResolver.setSkinBackground(binding.title.toolBar,"skin_bar_${skinStyle.lowercase()}")
    }
}
