/*
 * Shows a dialog that lists the user's new notices and sends the user on to the message screen.
 * The host sets list before the view is bound. bindView then sizes every view from dp values,
 * fills the RecyclerView from list and wires the clicks. onResume loads the remote images and
 * builds the count line. Tapping the submit text or any notice item runs dismissWithNavigation,
 * which routes by login state and then closes the dialog. Tapping the root or the close icon only
 * closes it.
 */
package app.notice

import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import math.MathUtils
import fx.ResourceUtils
import fx.load
import ext.updateMargins
import ext.updateSize
import delegate.ViewBindingProperty2
import delegate.getValue
import hx.BindingMode
import hx.FragmentBindingFactory
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addLanguageCode
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_message.MyMessageActivity
import viewmodel.UserViewModel
import org.sytavik.wbpalmstar.uex11818.databinding.DialogVnNoticesBinding
import app.common.ClickTracker
import app.common.NavigationHelper
import app.common.ToastUtils
import base.BaseBindingDialogFragment
import ui.notice.NoticeAdapter
import androidx.core.content.ContextCompat

class MyNoticesDialog : BaseBindingDialogFragment<DialogVnNoticesBinding>() {

    /**
     * The binding is inflated with no parent and is not attached; the base class is expected to
     * use this root as the dialog's content.
     */
    override val binding: DialogVnNoticesBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(this, DialogVnNoticesBinding::class.java, null, false, BindingMode.INFLATE)
    }

    private val userViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 { _: Fragment ->
            ViewModelProvider(requireActivity(), factory).get(UserViewModel::class.java)
        }
    }
    /**
     * The adapter is created on first use and keeps one click handler, so tapping any notice acts
     * like the submit button whatever notice was tapped.
     */
    private val noticeAdapter by lazy { NoticeAdapter { _: TimelineOutput.UserNotice -> dismissWithNavigation() } }

    /**
     * The root, tvSubmit and ivClose each report the tapped view to ClickTracker before they act.
     */
    private fun bindingClickListeners(binding: DialogVnNoticesBinding) {
        binding.root.setOnClickListener { view ->
            ClickTracker.track(view)
            dismiss()
        }
        binding.tvSubmit.setOnClickListener { view ->
            ClickTracker.track(view)
            dismissWithNavigation()
        }
        binding.ivClose.setOnClickListener { view ->
            ClickTracker.track(view)
            dismiss()
        }
    }

    /**
     * This reads list, so list must be set before bindView runs; a later change to list does not
     * reach the adapter.
     */
    private fun setupRecyclerView(binding: DialogVnNoticesBinding) {
        binding.rvNotices.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = noticeAdapter.apply { setData(this@MyNoticesDialog.list) }

            // The check keeps a second bind from stacking another decoration, which would add the
            // 4dp offsets twice.
            if (itemDecorationCount == 0) {
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // viewLayoutPosition is the position in the current layout, so the offsets
                        // follow the rows as they are drawn.
                        val pos = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                        // This gives 4dp on both sides of every inner edge, so adjacent rows are
                        // 8dp apart and the outer edges get none. With three notices, row 0 gets
                        // top 0 and bottom 4dp, row 1 gets 4dp on both sides, and row 2 gets top
                        // 4dp and bottom 0.
                        outRect.top = if (pos == 0) 0 else dpToPx(4)
                        outRect.bottom = if (pos == list.size - 1) 0 else dpToPx(4)
                    }
                })
            }
        }
    }

    /**
     * Sizes and margins are set in code from dp through dpToPx, so they scale with screen density.
     * Text sizes use dpToPxF with COMPLEX_UNIT_PX, so the text ignores the user's font scale.
     */
    private fun setupUI(binding: DialogVnNoticesBinding) = with(binding) {
        ivBgLight.updateSize(dpToPx(529), dpToPx(419))
        ivBgLight.updateMargins(top = dpToPx(34))
        clContent.updateSize(width = dpToPx(324))
        clContent.updateMargins(top = dpToPx(172))
        ivTitle.updateSize(dpToPx(302), dpToPx(68))
        ivTitle.updateMargins(top = dpToPx(32))
        viewBlock.updateSize(dpToPx(94), dpToPx(26))
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(14))
        tvTitle.setTypeface(null, Typeface.BOLD)
        ResourceUtils.setTextColorByName(tvTitle, "my_notices_item_title")
        tvNoticeCount.updateMargins(top = dpToPx(4))
        tvNoticeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12))
        // The first read of the lazy isTablet fixes its value here, from the list size at bind
        // time. With three or more notices the list gets height 0 instead of 184dp, plus a 96dp
        // bottom padding that matches its fading edge.
        rvNotices.updateSize(dpToPx(252), if (isTablet) 0 else dpToPx(184))
        rvNotices.updateMargins(top = dpToPx(10))
        if (isTablet) {
            rvNotices.setPadding(0, 0, 0, dpToPx(96))
            rvNotices.setFadingEdgeLength(dpToPx(96))
        } else {
            rvNotices.setPadding(0, 0, 0, 0)
            rvNotices.setFadingEdgeLength(0)
        }
        viewSpace.updateSize(height = dpToPx(80))
        ivBottomBg.updateSize(height = dpToPx(219))
        // The bottom artwork sits 40dp lower when isTablet is true, 129dp instead of 89dp.
        ivBottomBg.updateMargins(top = if (isTablet) dpToPx(129) else dpToPx(89))
        ivBottomBoyImg.updateSize(height = dpToPx(171))
        ivBottomBoyImg.updateMargins(bottom = dpToPx(7))
        ivGoPageBtn.updateSize(dpToPx(200), dpToPx(68))
        ivGoPageBtn.updateMargins(top = dpToPx(142))
        tvSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(16))
        tvSubmit.setTypeface(null, Typeface.BOLD)
        ResourceUtils.setTextColorByName(tvSubmit, "my_notices_item_submit")
        ivClose.updateSize(dpToPx(32), dpToPx(32))
        ivClose.updateMargins(top = dpToPx(24))
    }

    /**
     * The order matters: setupUI reads isTablet first, then the list and its decoration are built,
     * then the clicks are wired.
     */
    override fun DialogVnNoticesBinding.bindView() {
        setupUI(this)
        setupRecyclerView(this)

        bindingClickListeners(this)
    }

    /** The new notices to show, as the timeline delivered them (UserMessageService.userNoticesFlow). */
    var list: List<TimelineOutput.UserNotice> = emptyList()

    // True when there are at least three notices
    private val isTablet by lazy { list.size >= 3 }

    /**
     * A user who is not logged in is sent to login. A guest gets a toast with home_3603. Anyone
     * else opens MyMessageActivity.
     */
    fun dismissWithNavigation() {
        if (!LoginManager.isLogin()) {
            NavigationHelper.openLogin(context)
        } else {
            if (LoginManager.isGuestLogin()) {
                ToastUtils.show(context, getString(R.string.home_3603))
            } else {
                // If the host is already MyMessageActivity, no second copy is started; the dialog
                // just closes.
                if (activity !is MyMessageActivity) {
                    val intent = Intent(activity, MyMessageActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        // Every branch reaches this line, so the dialog always closes, even after only a toast or
        // the login screen.
        dismiss()
    }

    /**
     * All artwork comes from OnlineResourceManager under the "vn" group; only the title image name
     * gets the language code added.
     */
    private fun loadImages(binding: DialogVnNoticesBinding) {
        binding.ivBgLight.load(source = OnlineResourceManager.staticMyNotices("vn", "img_bg_light"))
        binding.ivTopBg.load(source = OnlineResourceManager.staticMyNotices("vn", "img_bg_top"))
        binding.ivTitle.load(source = OnlineResourceManager.staticMyNotices("vn", "img_title".addLanguageCode()))
        binding.ivMidBg.load(source = OnlineResourceManager.staticMyNotices("vn", "img_bg_mid"))

        // The count line reads like "<home_3593> 5 <home_3594>" for five notices. The number is
        // bold in the title color at size 12, and the words are at size 10 in the text color.
        SpannableStringBuilder("").apply {
            appendText(
                builder = this,
                text = "${getString(R.string.home_3593)} ",
                styleName = "my_notices_item_text",
                sizeSp = 10
            )
            appendText(
                builder = this,
                text = list.size.toString(),
                styleName = "my_notices_item_title",
                isBold = true,
                sizeSp = 12
            )
            appendText(
                builder = this,
                text = " ${getString(R.string.home_3594)}",
                styleName = "my_notices_item_text",
                sizeSp = 10
            )
        }.let {
            binding.tvNoticeCount.text = it
        }

        binding.ivBottomBg.load(source = OnlineResourceManager.staticMyNotices("vn", "img_bg_bottom"))
        binding.ivBottomBoyImg.load(source = OnlineResourceManager.staticMyNotices("vn", "img_children"))
        binding.ivGoPageBtn.load(source = OnlineResourceManager.staticMyNotices("vn", "img_bottom_btn_bg"))
        binding.ivClose.load(source = OnlineResourceManager.staticImgUrl("ic_close", "png"))
    }

    /**
     * Images and the count text are rebuilt on every resume, not only on the first show.
     */
    override fun onResume() {
        super.onResume()

        loadImages(binding = binding)
    }

    /**
     * Each call styles one piece of text over its whole length and appends it to builder, so the
     * caller's call order sets the order of the pieces.
     */
    private fun appendText(
        builder: SpannableStringBuilder,
        text: String,
        styleName: String,
        isBold: Boolean = false,
        sizeSp: Int = 0
    ) {
        // With no context, the piece is skipped silently and the finished line is missing that
        // part.
        val context = context ?: return
        val spannableString = SpannableStringBuilder(text)
        // The color is looked up by resource name at run time, so styleName must match a color
        // resource name.
        val color = ContextCompat.getColor(context, ResourceUtils.getResourceId(context, "color", styleName))
        spannableString.setSpan(ForegroundColorSpan(color), 0, spannableString.length, 0)
        if (isBold) {
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // A sizeSp of 0, the default, adds no size span, and the piece keeps the TextView's own
        // size. Otherwise sizeSp goes through dpToPx and is applied as an absolute size in pixels.
        if (sizeSp > 0) {
            spannableString.setSpan(
                AbsoluteSizeSpan(dpToPx(sizeSp)),
                0,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        builder.append(spannableString)
    }

    // Converts dp to px; positive values below one pixel become one pixel
    private fun dpToPx(value: Int): Int {
        val px = value * DensityUtils.density()
        // For example, at density 0.75 a value of 1 gives 0.75 px, which is raised to 1 so a thin
        // gap or margin does not vanish. Zero and negative results are not raised.
        return MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px)
    }

    /**
     * Unlike dpToPx this keeps the fraction and has no one-pixel floor; it is used only for text
     * sizes.
     */
    private fun dpToPxF(value: Int): Float = value * DensityUtils.density()
}
