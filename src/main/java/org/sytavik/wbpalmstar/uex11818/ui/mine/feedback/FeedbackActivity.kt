/*
 * Shows the feedback hub screen: a toolbar with back and history buttons, a service button, and
 * two buttons that each open the submit screen with a different feedback_type number. onCreate
 * sets the content view from the binding, then wires both groups of listeners. applySkin recolours
 * the toolbar and three accent texts by skin name.
 */
package org.sytavik.wbpalmstar.uex11818.ui.mine.feedback

import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import hx.BindingMode
import hx.FragmentBindingFactory
import app.common.JumpUtil
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityFeedbackBinding
import delegate.ViewBindingProperty
import delegate.getValue
import fx.ResourceUtils
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.feedback._history.FeedbackHistoryActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.feedback._submit.FeedbackSubmitActivity

class FeedbackActivity : BaseActivity() {
    val binding: ActivityFeedbackBinding by ViewBindingProperty {
        FragmentBindingFactory.create(this, ActivityFeedbackBinding::class.java, BindingMode.INFLATE)
    }

    /**
     * Both submit buttons start FeedbackSubmitActivity, and only the integer feedback_type extra
     * differs between them (3 or 4). Each tap starts a new activity on top of this one.
     */
    private fun setupTopClickListeners() {
        binding.serviceButton.setOnClickListener {
            JumpUtil.openService(this)
        }

        binding.feedbackTypeThreeButton.setOnClickListener {
            val intent = Intent(this, FeedbackSubmitActivity::class.java)
            intent.putExtra("feedback_type", 3)
            startActivity(intent)
        }

        binding.feedbackTypeFourButton.setOnClickListener {
            val intent = Intent(this, FeedbackSubmitActivity::class.java)
            intent.putExtra("feedback_type", 4)
            startActivity(intent)
        }
    }

    private fun setupHistoryClickListeners() {
        binding.backButton.setOnClickListener { onBackPressed() }
        binding.historyButton.setOnClickListener {
            val intent = Intent(this, FeedbackHistoryActivity::class.java)
            startActivity(intent)
        }
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Resource names are built from skinStyle. For "Dark" the background is "skin_bar_dark"
        // (lowercased), while the colour name below is "skinAccentDark" (case kept).
        ResourceUtils.setSkinBackground(binding.toolBar, "skin_bar_${skinStyle.lowercase()}")
        val colorAttr = "skinAccent$skinStyle"
        // A missing colour falls back to 0, which setTextColor treats as a fully transparent ARGB
        // value.
        val colorId = ResourceUtils.getColorByName(this, colorAttr) ?: 0
        binding.accentTitleText.setTextColor(colorId)
        binding.accentDescText.setTextColor(colorId)
        binding.accentHintText.setTextColor(colorId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupHistoryClickListeners()
        setupTopClickListeners()
    }
}
