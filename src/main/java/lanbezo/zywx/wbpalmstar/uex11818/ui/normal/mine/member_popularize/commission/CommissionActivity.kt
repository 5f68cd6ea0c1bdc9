/*
 * Builds a commission screen whose toolbar holds a title, a back button and a date spinner, with
 * the list itself in a CommissionFragment placed in the layout. Choosing a spinner entry finds
 * that fragment by id and passes it a date filter value. A logout event on the main thread closes
 * the screen, and the toolbar background follows the current skin.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.commission

import hx.ActivityBindingFactory
import hx.BindingMode
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.activity.ComponentActivity
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityCommissionBinding
import adapter.DateAdapter as DateSpinnerAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import app.base.BaseActivity
import res.IdResources
import wm.StringRes
import yj.ColorResolver
import delegate.LazyBinding
import delegate.getValue

class CommissionActivity : BaseActivity() {
    /**
     * Inflated lazily on first access, which happens in onCreate through setContentView.
     */
    private val binding: ActivityCommissionBinding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(
            this,
            ActivityCommissionBinding::class.java,
            BindingMode.INFLATE
        )
    }

    private fun setupViews() {
        binding.toolbarLayout.title.text = this.resources.getString(StringRes.title_commission)
        binding.toolbarLayout.back.setOnClickListener { finish() }
        binding.toolbarLayout.spinner.adapter = DateSpinnerAdapter(this@CommissionActivity)
        binding.toolbarLayout.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The fragment is looked up on every selection and must already be attached under
                // this id, since the hard cast has no fallback.
                val commissionFragment =
                    supportFragmentManager.findFragmentById(IdResources.fragment_commission) as CommissionFragment
                // Positions match the enum values one to one, so position 2 sends THIS_MONTH's
                // value 2; any position outside 0 to 3 sends nothing.
                when (position) {
                    0 -> commissionFragment.filterByDate(Date.ALL.value)
                    1 -> commissionFragment.filterByDate(Date.TODAY.value)
                    2 -> commissionFragment.filterByDate(Date.THIS_MONTH.value)
                    3 -> commissionFragment.filterByDate(Date.LAST_MONTH.value)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root goes in before setupViews wires the toolbar children of the same binding.
        setContentView(binding.root)
        setupViews()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("BaseActivity", "LogoutEvent")
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // The home item triggers back navigation and is still passed on to the superclass
            // afterwards.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each constant's value is the date type the fragment sends in its report requests.
     */
    enum class Date(val value: Int) {
        ALL(0), TODAY(1), THIS_MONTH(2), LAST_MONTH(3)
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // The skin name is lowercased into a resource name, so "Blue" looks up "skin_bar_blue".
        ColorResolver.setSkinBackground(binding.toolbarLayout.toolBar, "skin_bar_${skinStyle.lowercase()}")
    }
}
