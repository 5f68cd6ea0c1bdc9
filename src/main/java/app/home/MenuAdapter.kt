/*
 * Supplies the rows of the home slide menu to a RecyclerView: each function entry gets an icon and
 * label picked by its navigation page, and outside the "cn" theme one extra last row shows the
 * current language with a turning arrow. Callers fill the list through setData and register
 * onItemClick and onMoreClick. A tap on a row goes through handleClick, which picks the callback
 * by position. Row sizes, margins and shapes are fixed once per view holder in pixels, while icon,
 * text, red dot and arrow angle are set on each bind.
 */
package app.home

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import fx.load
import ext.setHeight
import ext.setMargins
import ext.setSize as setWidthHeight

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import display.screenDensity

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage

import app.appearance.ThemeManager

import app.common.trackClick

import wm.StringRes

import com.fuzh.vnsx3.vnsxv3.databinding.MenuItemBinding

// Converts a dp value to pixels in the requested number type; positive values below one pixel become one pixel.
private inline fun <reified T : Number> Number.dp(): T {
        // Example: 45 at density 2.75 gives 123.75 px, which becomes 124 as Int and stays 123.75
        // as Float.
        val px = toFloat() * screenDensity()
        return when (T::class) {
            Float::class -> px as T
            Double::class -> px.toDouble() as T
            // Int and Long lift values strictly between 0 and 1 px up to 1, so 1 dp on a 0.75
            // density screen (0.75 px) still draws one pixel. Zero and negative values are only
            // rounded.
            Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
            Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
            else -> throw IllegalStateException("Type not supported")
        }
    }

class MenuAdapter : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    /**
     * The adapter owns this list. setData replaces its contents, and positions below items.size
     * map straight into it.
     */
    private val items = arrayListOf<HomeSlideMenuFragment.FunctionEntity>()

    /**
     * Both callbacks default to no-ops, so a tap before a listener is set does nothing beyond
     * tracking.
     */
    var onItemClick: (item: HomeSlideMenuFragment.FunctionEntity) -> Unit = {}
    var onMoreClick: () -> Unit = {}
    /**
     * Read by bindMore when the language row binds. Neither this setter nor isExpanded calls
     * notify, so a new value shows on the next bind of that row.
     */
    var expanded: Boolean = false

    /** Whether the trailing language row is open (the slide menu shows the language list then). */
    var isExpanded: Boolean
        get() = expanded
        /**
         * JvmName is needed because this setter and the setter of expanded would both compile to
         * setExpanded(boolean) on the JVM.
         */
        @JvmName("assignExpanded") set(value) {
            expanded = value
        }

    /**
     * Renamed on the JVM because the onItemClick property setter already has the signature
     * setOnItemClick with a function argument.
     */
    @JvmName("assignOnItemClick")
    fun setOnItemClick(listener: (item: HomeSlideMenuFragment.FunctionEntity) -> Unit) {
        onItemClick = listener
    }

    /**
     * Same clash as above, here with the onMoreClick property setter.
     */
    @JvmName("assignOnMoreClick")
    fun setOnMoreClick(listener: () -> Unit) {
        onMoreClick = listener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MenuViewHolder {
        // attachToParent is false because RecyclerView adds the row view to the list itself.
        return MenuViewHolder(
            MenuItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: MenuViewHolder,
        position: Int
    ) {
        // Example: three items outside "cn" give four rows, and position 3 binds as the language
        // row. In "cn" the count is three and every position maps to items.
        if (position == this.itemCount - 1 && ThemeManager.currentTheme() != "cn") {
            holder.bindMore()
        } else holder.bindData(items[position])
    }

    // Outside the "cn" theme a trailing language entry follows the menu items.
    override fun getItemCount(): Int {
        return items.size + if (ThemeManager.currentTheme() != "cn") 1 else 0
    }

    /**
     * Inner, so click handling and bindMore can reach the adapter's items, callbacks and expanded
     * flag.
     */
    inner class MenuViewHolder(val binding: MenuItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.run {
                // Sizes are applied once per holder rather than per bind. Recycled holders keep
                // them.
                setHeight(45.dp())
                // The listener reads the position at tap time, so a row that has moved still
                // reports its current entry.
                setOnClickListener { view -> handleClick(this@MenuViewHolder, view) }
            }
            binding.run {
                ivFunction.setWidthHeight(24.dp(), 24.dp())
                ivFunction.setMargins(start = 12.dp())
                tvText.setMargins(start = 4.dp())
                // The PX unit is used because dp() has already converted the size to pixels.
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp())
                tvNew.setMargins(end = 4.dp())
                tvNew.setPadding(4.dp(), 1.dp(), 4.dp(), 1.dp())
                tvNew.background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    // The eight values are x and y radii for the four corners, all equal here.
                    cornerRadii = floatArrayOf(60.dp(), 60.dp(), 60.dp(), 60.dp(), 60.dp(), 60.dp(), 60.dp(), 60.dp())
                    setColor(Color.parseColor("#F23C3B"))
                }
                tvNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dp())
                ivRedDot.setMargins(end = 8.dp())
                ivRedDot.setWidthHeight(6.dp(), 6.dp())
                ivRedDot.background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor("#FF3D41"))
                }
                ivArrow.setWidthHeight(12.dp(), 12.dp())
                ivArrow.setMargins(end = 10.dp())

                // The arrow image is the same on every row, so it loads once per holder. Only its
                // rotation changes per bind.
                ivArrow.load(
                    OnlineResourceManager.onlineRes(
                        theme = ThemeManager.themeName(),
                        res = "menu/home_slide",
                        drawableName = "ic_menu_arrow"
                    )
                )
                vLine.setHeight(1.dp())
                vLine.setMargins(start = 40.dp())

            }
        }

        private fun handleClick(holder: MenuViewHolder, view: View) {
            // NO_POSITION means the holder is no longer tied to an adapter position, for example
            // while it is being removed, so the tap is dropped before tracking.
            if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
            trackClick(view)
            // Same last-row test as onBindViewHolder, but evaluated with the theme current at tap
            // time.
            if (holder.bindingAdapterPosition == this@MenuAdapter.itemCount - 1 && ThemeManager.currentTheme() != "cn") {
                onMoreClick()
            } else {
                onItemClick(items[holder.bindingAdapterPosition])
            }
        }

        fun bindData(data: HomeSlideMenuFragment.FunctionEntity) {
            // Discovery is matched by type with is, so any NavPage.Main.Discovery instance fits.
            // The other branches compare against single objects. Pages not listed set neither icon
            // nor label.
            when (data.navPage) {
                is NavPage.Main.Discovery -> {
                    binding.ivFunction.load(
                        OnlineResourceManager.onlineRes(
                            theme = ThemeManager.themeName(),
                            res = "menu/home_slide/function",
                            drawableName = "ic_menu_discover"
                        )
                    )
                    binding.tvText.text = binding.root.context.getString(StringRes.discovery)
                }

                NavPage.Others.Promotion -> {
                    binding.ivFunction.load(
                        OnlineResourceManager.onlineRes(
                            theme = ThemeManager.themeName(),
                            res = "menu/home_slide/function",
                            drawableName = "ic_menu_promotions"
                        )
                    )
                    binding.tvText.text = binding.root.context.getString(StringRes.promotions)
                }

                NavPage.Others.ThirdRebate -> {
                    binding.ivFunction.load(
                        OnlineResourceManager.onlineRes(
                            theme = ThemeManager.themeName(),
                            res = "menu/home_slide/function",
                            drawableName = "ic_menu_third_rebate"
                        )
                    )
                    binding.tvText.text = binding.root.context.getString(StringRes.third_rebate)
                }

                NavPage.Others.Quest -> {
                    binding.ivFunction.load(
                        OnlineResourceManager.onlineRes(
                            theme = ThemeManager.themeName(),
                            res = "menu/home_slide/function",
                            drawableName = "ic_menu_quest"
                        )
                    )
                    binding.tvText.text = binding.root.context.getString(StringRes.quest)
                }

                NavPage.Others.RegisterAgentRule -> {
                    binding.ivFunction.load(
                        OnlineResourceManager.onlineRes(
                            theme = ThemeManager.themeName(),
                            res = "menu/home_slide/function",
                            drawableName = "ic_menu_agent"
                        )
                    )
                    binding.tvText.text = binding.root.context.getString(StringRes.agent)
                }

                NavPage.Others.Marketing -> {
                    binding.ivFunction.load(
                        OnlineResourceManager.onlineRes(
                            theme = ThemeManager.themeName(),
                            res = "menu/home_slide/function",
                            drawableName = "ic_menu_invite"
                        )
                    )
                    binding.tvText.text = binding.root.context.getString(StringRes.invite)
                }

                NavPage.Others.Vip -> {
                    binding.ivFunction.load(
                        OnlineResourceManager.onlineRes(
                            theme = ThemeManager.themeName(),
                            res = "menu/home_slide/function",
                            drawableName = "ic_menu_vip"
                        )
                    )
                    binding.tvText.text = binding.root.context.getString(StringRes.vip)
                }

                NavPage.Others.Product -> {
                    binding.ivFunction.load(
                        OnlineResourceManager.onlineRes(
                            theme = ThemeManager.themeName(),
                            res = "menu/home_slide/function",
                            drawableName = "ic_menu_product"
                        )
                    )
                    binding.tvText.text = binding.root.context.getString(StringRes.product)
                }

                NavPage.Others.CustomerService -> {
                    binding.ivFunction.load(
                        OnlineResourceManager.onlineRes(
                            theme = ThemeManager.themeName(),
                            res = "menu/home_slide/function",
                            drawableName = "ic_menu_contact_us"
                        )
                    )
                    binding.tvText.text = binding.root.context.getString(StringRes.contact)
                }

                NavPage.Others.Yuebao -> {
                    binding.ivFunction.load(
                        OnlineResourceManager.onlineRes(
                            theme = ThemeManager.themeName(),
                            res = "menu/home_slide/function",
                            drawableName = "ic_menu_yuebao"
                        )
                    )
                    binding.tvText.text = binding.root.context.getString(StringRes.yuebao)
                }

                else -> {}
            }
            // Set on every bind because holders are reused across entries.
            binding.ivRedDot.visibility = if (data.isRedDot) View.VISIBLE else View.GONE
            // Reset because a recycled holder may have shown the language row with its arrow
            // turned 90 degrees.
            binding.ivArrow.rotation = 0f
        }

        fun bindMore() {
            // Icon and label both come from the language returned by AppConfigManager.getNewLang.
            binding.ivFunction.load(OnlineResourceManager.staticLanguage(AppConfigManager.getNewLang()))
            binding.tvText.setText(AppConfigManager.getNewLang().getStringResId())
            // The badge and red dot are hidden on the trailing entry.
            binding.tvNew.visibility = View.GONE
            binding.ivRedDot.visibility = View.GONE
            // Always animated, so each bind of this row replays the 100 ms turn from the start
            // angle to the angle that matches expanded.
            binding.ivArrow.rotateArrow(this@MenuAdapter.expanded, true)
        }

        fun ImageView.rotateArrow(
            expanded: Boolean,
            animated: Boolean
        ) {
            // A zero duration makes the animator jump straight to the end angle.
            val duration = if (animated) 100L else 0L
            // Example: expanded true animates rotation from 0 to 90 degrees, and false goes from
            // 90 back to 0, whatever the current angle is.
            ObjectAnimator.ofFloat(
                this,
                "rotation",
                if (expanded) 0f else 90f,
                if (expanded) 90f else 0f
            ).apply {
                this.duration = duration
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Pins the final angle when the animator finishes. A cancel leaves
                        // whatever angle had been reached.
                        rotation = if (expanded) 90f else 0f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }.start()
        }
    }

    /**
     * Copies the given entries into items, so later structural changes to list are not seen.
     * notifyDataSetChanged rebinds every row, including the language row.
     */
    fun setData(list: List<HomeSlideMenuFragment.FunctionEntity>) {
        this.items.clear()
        this.items.addAll(list)
        notifyDataSetChanged()
    }
}
