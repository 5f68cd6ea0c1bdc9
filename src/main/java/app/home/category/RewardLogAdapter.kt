/*
 * Shows a list of reward log entries as a vertical ladder of levels. Each row gets a level badge,
 * a revenue amount, a claim status and bar segments that join it to the rows above and below.
 * Holders are styled once when created and filled on each bind; the bind reads the adapter's
 * shared items, currentLevel and state. Setting currentLevel or state does not redraw rows by
 * itself, so set them before replaceItems, whose full refresh is what pushes them to rows already
 * on screen. A tap on a row's claim button goes to onEntryClick with the entry id when state is
 * NORMAL, and to onLockedClick otherwise.
 */
package app.home.category

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView

import app.R
import app.appearance.ThemeManager

import display.DensityUtils

import ext.loadImage
import ext.setMargins
import ext.setSize

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ReturnEventRewardLog
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ReturnEventStatus
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.returnevent.ReturnEventActivity

import app.common.formatAmount

import app.databinding.ItemRewardBinding
import app.databinding.ItemRewardPhBinding

import kotlin.math.roundToInt

class RewardLogAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter and replaced as a whole by replaceItems; both holders read its size to
     * tell which row is last.
     */
    private val items = mutableListOf<ReturnEventRewardLog>()

    /**
     * Receives the tapped entry's id, or an empty string when the id is null.
     */
    var onEntryClick: ((String) -> Unit) = {}

    /**
     * Called in place of onEntryClick whenever state is anything other than NORMAL.
     */
    var onLockedClick: (() -> Unit) = {}

    /**
     * Read when the button is tapped, not when the row is bound, so a new value applies to the
     * next tap without a rebind.
     */
    var state: ReturnEventActivity.State = ReturnEventActivity.State.NORMAL

    /**
     * Compared with zero-based positions: rows with position below currentLevel are drawn as
     * achieved, and the row whose position equals it gets the selected card. Zero means no row is
     * achieved. Changing it does not notify the adapter.
     */
    var currentLevel = 0

    /**
     * addAll copies the element references into the adapter's own list, so later changes to the
     * caller's list do not reach items until the next call. The full notify rebinds every visible
     * row, which also applies any new currentLevel or state.
     */
    fun replaceItems(newData: List<ReturnEventRewardLog>) {
        items.clear()
        items.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * getItemViewType is not overridden, so every row has the same view type and the layout is
     * chosen only when a holder is created. Holders made before a theme change keep their old
     * layout, and onBindViewHolder copes by dispatching on the holder's class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (ThemeManager.currentTheme() == "ph") {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemRewardPhBinding.inflate(inflater, parent, false)
            return PhRewardHolder(binding)
        } else {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemRewardBinding.inflate(inflater, parent, false)
            return DefaultRewardHolder(binding)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Holders of any other class are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DefaultRewardHolder -> holder.bind(items[position], position)
            is PhRewardHolder -> holder.bind(items[position], position)
        }
    }

    /**
     * Sizes, colours and fonts that are the same for every row are set once in init; bind sets
     * everything that depends on the entry, its position or currentLevel.
     */
    inner class DefaultRewardHolder(private val binding: ItemRewardBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * All sizes are in whole pixels from the dp extension below. Text sizes use
         * COMPLEX_UNIT_PX with dpFloat, so the conversion is done here and not by TextView.
         */
        init {
//            root
            binding.root.setSize(height = 74.dp)
//            ivLevelBg
            binding.ivLevelBg.setSize(40.dp, 40.dp)
//            tvLevel
            binding.tvLevel.setSize(width = 34.dp)
            binding.tvLevel.setTextColor("#FFFFFF".toColorInt())
            binding.tvLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dpFloat)
            // Typeface.create with a numeric weight exists only from API 28, so older devices fall
            // back to the plain BOLD style of the current typeface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                binding.tvLevel.setTypeface(Typeface.create(binding.tvLevel.getTypeface(), 700, false))
            } else {
                binding.tvLevel.setTypeface(binding.tvLevel.getTypeface(), Typeface.BOLD)
            }
//            ivLevelBarTopBg
            binding.ivLevelBarTopBg.apply {
                setBackgroundColor(Color.WHITE)
                setSize(width = 6.dp)
            }
//            ivLevelBarBottomBg
            binding.ivLevelBarBottomBg.apply {
                setBackgroundColor(Color.WHITE)
                setSize(width = 6.dp)
            }
//            ivLevelBarTop
            binding.ivLevelBarTop.apply {
                // GradientDrawable radii run in x,y pairs for top-left, top-right, bottom-right
                // and bottom-left. This top segment is therefore rounded only at its bottom end,
                // where it meets the badge.
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii = floatArrayOf(
                        0f, 0f,
                        0f, 0f,
                        3.dpFloat, 3.dpFloat,
                        3.dpFloat, 3.dpFloat
                    )
                    setColor("#5078FF".toColorInt())
                }
                setSize(width = 4.dp)
            }
//            ivLevelBarBottom
            binding.ivLevelBarBottom.apply {
                // This segment is the mirror of the top one: it is rounded only at its top end,
                // just below the badge.
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii = floatArrayOf(
                        3.dpFloat, 3.dpFloat,
                        3.dpFloat, 3.dpFloat,
                        0f, 0f,
                        0f, 0f
                    )
                    setColor("#5078FF".toColorInt())
                }
                setSize(width = 4.dp)
            }
//            ivContentBg
            binding.ivContentBg.setSize(height = 66.dp)
//            ivClaimState
            binding.ivClaimState.setSize(40.dp, 40.dp)
//            tvRevenueLabel
            binding.tvRevenueLabel.apply {
                setTextColor("#54525A".toColorInt())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpFloat)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 510, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
//            tvAmount
            binding.tvAmount.apply {
                setTextColor("#5078FF".toColorInt())
                setMargins(top = 4.dp)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dpFloat)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 700, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
//            ivClaimBtn
            binding.ivClaimBtn.apply {
                // The button image is the same for every row, so it is loaded once per holder and
                // not on each bind.
                loadImage(OnlineResourceManager.staticReturnEvent("ic_claim_btn"))
                setSize(64.dp, 24.dp)
            }

//            tvClaimBtn
            binding.tvClaimBtn.apply {
                setTextColor("#FFFFFF".toColorInt())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpFloat)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 510, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }

//            tvClaimState
            binding.tvClaimState.apply {
                setSize(width = 64.dp)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpFloat)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 510, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
        }

        /**
         * The view argument is not used; the choice depends only on the adapter's state when the
         * tap happens.
         */
        fun handleClick(item: ReturnEventRewardLog, view: View) {
            if (state == ReturnEventActivity.State.NORMAL) {
                onEntryClick.invoke(item.id ?: "")
            } else {
                onLockedClick.invoke()
            }
        }

        /**
         * position is the index bind was called with, and it drives the level label and every
         * currentLevel comparison. For example, position 0 is labelled "Lv.1".
         */
        fun bind(entity: ReturnEventRewardLog, position: Int) {
//            tvLevel
            binding.tvLevel.text = "Lv.${position + 1}"
//            tvRevenueLabel
            binding.tvRevenueLabel.text = binding.root.context.getString(R.string.your_revenue)
//            tvAmount
            val text =
                if (ThemeManager.currentTheme() == "cn") {
                    "${entity.prizeSpec.formatAmount(grouping = false)} ${
                        binding.root.context.getString(
                            R.string.cny
                        )
                    }"
                } else {
                    "${AppConfigManager.currencySign} ${entity.prizeSpec.formatAmount(grouping = false)}"
                }
            // In the cn theme the unit string follows the amount, as in "<amount> <cny>"; every
            // other theme puts the configured currency sign first, as in "<sign> <amount>".
            binding.tvAmount.text = text
//            ivClaimState
            when (entity.returnEventStatus) {
                // The button group is shown only for NOT_ACHIEVED and READY_FOR_CLAIM. Here it is
                // disabled and drawn at 40% opacity, so taps reach no callback.
                ReturnEventStatus.NOT_ACHIEVED -> {
                    binding.groupBtn.visibility = View.VISIBLE
                    binding.tvClaimState.visibility = View.GONE
                    binding.ivClaimBtn.apply {
                        isEnabled = false
                        alpha = 0.4f
                    }
                    binding.ivClaimState.loadImage(OnlineResourceManager.staticReturnEvent("ic_unclaim"))
                }

                // The button group is hidden and replaced by a status label.
                ReturnEventStatus.PENDING_REVIEW -> {
                    binding.groupBtn.visibility = View.GONE
                    binding.tvClaimState.apply {
                        visibility = View.VISIBLE
                        this.text = binding.root.context.getString(R.string.under_review)
                        setTextColor("#28C850".toColorInt())
                    }
                    binding.ivClaimState.loadImage(OnlineResourceManager.staticReturnEvent("ic_unclaim"))
                }

                // The status label is shown with the rejected text and its own colour, and the
                // reject icon replaces the unclaimed one.
                ReturnEventStatus.REJECTED -> {
                    binding.groupBtn.visibility = View.GONE
                    binding.tvClaimState.visibility = View.VISIBLE
                    binding.tvClaimState.apply {
                        visibility = View.VISIBLE
                        this.text = binding.root.context.getString(R.string.rejected)
                        setTextColor("#BABCBF".toColorInt())
                    }
                    binding.ivClaimState.loadImage(OnlineResourceManager.staticReturnEvent("ic_reject"))
                }

                // This is the only status that enables the claim button at full opacity, so it is
                // the only one whose taps reach handleClick.
                ReturnEventStatus.READY_FOR_CLAIM -> {
                    binding.groupBtn.visibility = View.VISIBLE
                    binding.tvClaimState.visibility = View.GONE
                    binding.ivClaimBtn.apply {
                        isEnabled = true
                        alpha = 1f
                    }
                    binding.ivClaimState.loadImage(OnlineResourceManager.staticReturnEvent("ic_unclaim"))
                }

                // Claimed rows swap the button for a label and show the claimed icon.
                ReturnEventStatus.CLAIMED -> {
                    binding.groupBtn.visibility = View.GONE
                    binding.tvClaimState.apply {
                        visibility = View.VISIBLE
                        this.text = binding.root.context.getString(R.string.claimed)
                        setTextColor("#FF7800".toColorInt())
                    }
                    binding.ivClaimState.loadImage(OnlineResourceManager.staticReturnEvent("ic_claim"))
                }

                else -> {}
            }
            // Holders are recycled, so every bind sets all four bar views again. Both coloured
            // segments start hidden, and only the outer end of the first and last row loses its
            // white track. With one item, the position-0 branch wins.
            if (bindingAdapterPosition == 0) {
                binding.ivLevelBarTopBg.visibility = View.GONE
                binding.ivLevelBarTop.visibility = View.GONE
                binding.ivLevelBarBottomBg.visibility = View.VISIBLE
                binding.ivLevelBarBottom.visibility = View.GONE
            } else if (bindingAdapterPosition == items.size - 1) {
                binding.ivLevelBarBottomBg.visibility = View.GONE
                binding.ivLevelBarBottom.visibility = View.GONE
                binding.ivLevelBarTopBg.visibility = View.VISIBLE
                binding.ivLevelBarTop.visibility = View.GONE
            } else {
                binding.ivLevelBarTopBg.visibility = View.VISIBLE
                binding.ivLevelBarTop.visibility = View.GONE
                binding.ivLevelBarBottomBg.visibility = View.VISIBLE
                binding.ivLevelBarBottom.visibility = View.GONE
            }
            // With nothing achieved, every row gets the plain badge and muted text, and no
            // coloured segment is shown.
            if (currentLevel == 0) {
                binding.ivLevelBg.loadImage(OnlineResourceManager.staticReturnEvent("ic_level"))
                binding.tvLevel.setTextColor("#94939E".toColorInt())
                binding.ivLevelBarTop.visibility = View.GONE
                binding.ivLevelBarBottom.visibility = View.GONE
            } else {
                // Example with currentLevel 3 and five items: positions 0, 1 and 2 are achieved,
                // while 3 and 4 take the plain branch below.
                if (currentLevel > position) {
                    binding.ivLevelBg.loadImage(OnlineResourceManager.staticReturnEvent("ic_level_achievement"))
                    // The first row has nothing above it, so only the segment below the badge is
                    // coloured. The last row mirrors this with only the segment above.
                    if (position == 0) {
                        binding.ivLevelBarTop.visibility = View.GONE
                        binding.ivLevelBarBottom.visibility = View.VISIBLE
                    } else if (position == items.size - 1) {
                        binding.ivLevelBarTop.visibility = View.VISIBLE
                        binding.ivLevelBarBottom.visibility = View.GONE
                    } else {
                        // This is the last achieved row when it is neither first nor last, for
                        // example position 2 when currentLevel is 3. Its lower segment gets all
                        // four corners rounded, so the coloured bar ends here.
                        if (position == currentLevel - 1) {
                            binding.ivLevelBarTop.visibility = View.VISIBLE
                            binding.ivLevelBarBottom.visibility = View.VISIBLE
                            binding.ivLevelBarBottom.background = GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE
                                cornerRadii = floatArrayOf(
                                    3.dpFloat, 3.dpFloat,
                                    3.dpFloat, 3.dpFloat,
                                    3.dpFloat, 3.dpFloat,
                                    3.dpFloat, 3.dpFloat
                                )
                                setColor("#5078FF".toColorInt())
                            }
                        } else {
                            binding.ivLevelBarTop.visibility = View.VISIBLE
                            binding.ivLevelBarBottom.visibility = View.VISIBLE
                            // Achieved rows before the last achieved one get a lower segment
                            // rounded only at the top, so it runs on into the next row's upper
                            // segment.
                            binding.ivLevelBarBottom.background = GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE
                                cornerRadii = floatArrayOf(
                                    3.dpFloat, 3.dpFloat,
                                    3.dpFloat, 3.dpFloat,
                                    0f, 0f, 0f, 0f
                                )
                                setColor("#5078FF".toColorInt())
                            }
                        }
                    }
                    // Text on an achieved badge is white; the unachieved branch sets the muted
                    // colour back, since recycled holders keep whatever was set last.
                    binding.tvLevel.setTextColor("#FFFFFF".toColorInt())
                } else {
                    binding.ivLevelBg.loadImage(OnlineResourceManager.staticReturnEvent("ic_level"))
                    binding.tvLevel.setTextColor("#94939E".toColorInt())
                }
            }

            // Example: with currentLevel 3, position 3 (labelled "Lv.4") is the selected card.
            // With currentLevel 0, the first row is the selected one.
            if (currentLevel == position) {
                binding.ivContentBg.loadImage(OnlineResourceManager.staticReturnEvent("ic_card_selected"))
            } else {
                binding.ivContentBg.loadImage(OnlineResourceManager.staticReturnEvent("ic_card"))
            }
            // The listener is set again on every bind so that it holds this row's entry and not
            // the one from the holder's previous use.
            binding.ivClaimBtn.setOnClickListener {
                handleClick(entity, it)
            }
        }
    }

    /**
     * Uses a layered circle badge and a short stop marker under the top segment. Claimed and
     * rejected rows are dimmed to 60% opacity, and every text font is loaded from
     * R.font.jbm_light.
     */
    inner class PhRewardHolder(private val binding: ItemRewardPhBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
//            guideline
            binding.guideline.apply {
                // The guideline is placed 20 dp from its start edge in pixels; bar and badge views
                // in the row layout can be anchored to it.
                setGuidelineBegin(20.dp)
            }
//            root
            binding.root.setSize(height = 72.dp)
//            ivLevelBgOuterCircle
            binding.ivLevelBgOuterCircle.apply {
                setSize(44.dp, 44.dp)
                // The white outer circle sits behind the coloured centre circle. bind shows that
                // centre circle only on achieved rows, so other rows show white around the inner
                // image.
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.WHITE)
                }
            }
//            ivLevelBgCenterCircle
            binding.ivLevelBgCenterCircle.apply {
                setSize(40.dp, 40.dp)
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor("#24D57C".toColorInt())
                }
            }
//            ivLevelBgInnerCircle
            binding.ivLevelBgInnerCircle.apply {
                setSize(34.dp, 34.dp)
            }
//            tvLevel
            binding.tvLevel.apply {
                setSize(19.dp, 26.dp)
                setMargins(right = 2.dp)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dpFloat)
                // On API 28 and above the loaded font is given weight 1000 and italic. Below that,
                // only the italic style of the view's existing typeface is applied and the loaded
                // font is not used.
                val font = ResourcesCompat.getFont(context, R.font.jbm_light)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(font, 1000, true)
                } else {
                    setTypeface(typeface, Typeface.ITALIC)
                }
            }
//            ivLevelBarTopBg
            binding.ivLevelBarTopBg.apply {
                setBackgroundColor(Color.WHITE)
                setSize(width = 10.dp)
            }
//            ivLevelBarBottomBg
            binding.ivLevelBarBottomBg.apply {
                setBackgroundColor(Color.WHITE)
                setSize(width = 10.dp)
            }
//            ivLevelBarTop
            binding.ivLevelBarTop.apply {
                setBackgroundColor("#24D57C".toColorInt())
                setSize(width = 4.dp)
            }
//            ivLevelBarBottom
            binding.ivLevelBarBottom.apply {
                setBackgroundColor("#24D57C".toColorInt())
                setSize(width = 4.dp)
            }
//            ivLevelBarTopStopAchievement
            binding.ivLevelBarTopStopAchievement.apply {
                // Rounded only at its bottom corners (bottom-right and bottom-left pairs), so it
                // closes the end of the top segment where the coloured bar stops.
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii = floatArrayOf(
                        0f, 0f,
                        0f, 0f,
                        8.dpFloat, 8.dpFloat,
                        8.dpFloat, 8.dpFloat
                    )
                    setColor("#24D57C".toColorInt())
                }
                setSize(4.dp, 4.dp)
            }
//            ivContentBg
            binding.ivContentBg.setSize(height = 64.dp)
//            ivAchievementBg
            binding.ivAchievementBg.apply {
                // The background image is the same for every row and is loaded once here; bind
                // only changes its opacity.
                setSize(54.dp, 54.dp)
                setMargins(left = 13.dp)
                loadImage(source = OnlineResourceManager.staticReturnEvent("ic_achievement_background"))
            }
//            tvRevenueLabel
            binding.tvRevenueLabel.apply {
                // Below API 28 this label keeps the view's existing typeface with BOLD; the loaded
                // font is applied only from API 28.
                setMargins(left = 10.dp)
                setTextColor("#54525A".toColorInt())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpFloat)
                val font = ResourcesCompat.getFont(context, R.font.jbm_light)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(font, 590, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
//            tvAmount
            binding.tvAmount.apply {
                setTextColor("#5474FF".toColorInt())
                setMargins(left = 2.dp, top = 2.dp)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dpFloat)
                val font = ResourcesCompat.getFont(context, R.font.jbm_light)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(font, 700, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
//            ivClaimBtn
            binding.ivClaimBtn.apply {
                setSize(70.dp, 30.dp)
                loadImage(source = OnlineResourceManager.staticReturnEvent("ic_claim_btn"))
            }
//            tvClaimBtn
            binding.tvClaimBtn.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpFloat)
                val font = ResourcesCompat.getFont(context, R.font.jbm_light)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(font, 590, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
                setTextColor(Color.WHITE)
            }

//            tvClaimState
            binding.tvClaimState.apply {
                setMargins(right = 12.dp)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpFloat)
                val font = ResourcesCompat.getFont(context, R.font.jbm_light)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(font, 590, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
        }

        fun handleClick(item: ReturnEventRewardLog, view: View) {
            if (state == ReturnEventActivity.State.NORMAL) {
                onEntryClick.invoke(item.id ?: "")
            } else {
                onLockedClick.invoke()
            }
        }

        /**
         * Unlike the default holder, the label is "L" plus the one-based level, so position 0
         * shows "L1". The amount always puts the currency sign first and calls formatAmount with
         * its defaults, whatever the theme.
         */
        fun bind(entity: ReturnEventRewardLog, position: Int) {
//            tvLevel
            binding.tvLevel.text = "L${position + 1}"
//            tvRevenueLabel
            binding.tvRevenueLabel.text = binding.root.context.getString(R.string.your_revenue)
//            tvAmount
            val text =
                "${AppConfigManager.currencySign} ${entity.prizeSpec.formatAmount()}"
            binding.tvAmount.text = text
//            tvClaimState
            when (entity.returnEventStatus) {
                // Every status branch sets the four opacities and the status icon size, because a
                // recycled holder may still carry the dimmed values or the smaller icon from a
                // claimed or rejected row.
                ReturnEventStatus.NOT_ACHIEVED -> {
                    binding.groupBtn.visibility = View.VISIBLE
                    binding.tvClaimState.visibility = View.GONE
                    binding.ivClaimBtn.apply {
                        isEnabled = false
                        // The disabled button is drawn at 60% here, against 40% in the default
                        // layout.
                        alpha = 0.6f
                    }
                    binding.ivAchievementBg.alpha = 1f
                    binding.ivContentBg.alpha = 1f
                    binding.tvAmount.alpha = 1f
                    binding.tvRevenueLabel.alpha = 1f
                    binding.ivClaimState.apply {
                        setSize(33.dp, 33.dp)
                        loadImage(source = OnlineResourceManager.staticReturnEvent("ic_unclaim"))
                    }
                }

                ReturnEventStatus.PENDING_REVIEW -> {
                    binding.groupBtn.visibility = View.GONE
                    binding.tvClaimState.apply {
                        visibility = View.VISIBLE
                        this.text = binding.root.context.getString(R.string.under_review)
                        setTextColor("#FFAA50".toColorInt())
                    }
                    binding.ivAchievementBg.alpha = 1f
                    binding.ivContentBg.alpha = 1f
                    binding.tvAmount.alpha = 1f
                    binding.tvRevenueLabel.alpha = 1f
                    binding.ivClaimState.apply {
                        setSize(33.dp, 33.dp)
                        loadImage(source = OnlineResourceManager.staticReturnEvent("ic_unclaim"))
                    }
                }

                // Rejected and claimed rows are dimmed to 60% and use a 26 dp icon instead of 33
                // dp.
                ReturnEventStatus.REJECTED -> {
                    binding.groupBtn.visibility = View.GONE
                    binding.tvClaimState.visibility = View.VISIBLE
                    binding.tvClaimState.apply {
                        visibility = View.VISIBLE
                        this.text = binding.root.context.getString(R.string.rejected)
                        setTextColor("#B6B5B8".toColorInt())
                    }
                    binding.ivAchievementBg.alpha = 0.6f
                    binding.ivContentBg.alpha = 0.6f
                    binding.tvAmount.alpha = 0.6f
                    binding.tvRevenueLabel.alpha = 0.6f
                    binding.ivClaimState.apply {
                        setSize(26.dp, 26.dp)
                        loadImage(source = OnlineResourceManager.staticReturnEvent("ic_reject"))
                    }
                }

                // This is the only status that enables the claim button and leaves the row at full
                // opacity.
                ReturnEventStatus.READY_FOR_CLAIM -> {
                    binding.groupBtn.visibility = View.VISIBLE
                    binding.tvClaimState.visibility = View.GONE
                    binding.ivClaimBtn.apply {
                        isEnabled = true
                        alpha = 1f
                    }
                    binding.ivAchievementBg.alpha = 1f
                    binding.ivContentBg.alpha = 1f
                    binding.tvAmount.alpha = 1f
                    binding.tvRevenueLabel.alpha = 1f
                    binding.ivClaimState.apply {
                        setSize(33.dp, 33.dp)
                        loadImage(source = OnlineResourceManager.staticReturnEvent("ic_unclaim"))
                    }
                }

                ReturnEventStatus.CLAIMED -> {
                    binding.groupBtn.visibility = View.GONE
                    binding.tvClaimState.apply {
                        visibility = View.VISIBLE
                        this.text = binding.root.context.getString(R.string.claimed)
                        setTextColor("#19CC70".toColorInt())
                    }
                    binding.ivAchievementBg.alpha = 0.6f
                    binding.ivContentBg.alpha = 0.6f
                    binding.tvAmount.alpha = 0.6f
                    binding.tvRevenueLabel.alpha = 0.6f
                    binding.ivClaimState.apply {
                        setSize(26.dp, 26.dp)
                        loadImage(source = OnlineResourceManager.staticReturnEvent("ic_claim"))
                    }
                }

                else -> {}
            }
            // Resets the bar views on every bind in the same way as the default holder, because
            // holders are recycled.
            if (bindingAdapterPosition == 0) {
                binding.ivLevelBarTopBg.visibility = View.GONE
                binding.ivLevelBarTop.visibility = View.GONE
                binding.ivLevelBarBottomBg.visibility = View.VISIBLE
                binding.ivLevelBarBottom.visibility = View.GONE
            } else if (bindingAdapterPosition == items.size - 1) {
                binding.ivLevelBarBottomBg.visibility = View.GONE
                binding.ivLevelBarBottom.visibility = View.GONE
                binding.ivLevelBarTopBg.visibility = View.VISIBLE
                binding.ivLevelBarTop.visibility = View.GONE
            } else {
                binding.ivLevelBarTopBg.visibility = View.VISIBLE
                binding.ivLevelBarTop.visibility = View.GONE
                binding.ivLevelBarBottomBg.visibility = View.VISIBLE
                binding.ivLevelBarBottom.visibility = View.GONE
            }
            // With nothing achieved, the centre circle and the stop marker are hidden on every
            // row, and every badge shows the plain level image.
            if (currentLevel == 0) {
                binding.ivLevelBgCenterCircle.visibility = View.GONE
                binding.ivLevelBarTopStopAchievement.visibility = View.GONE
                binding.ivLevelBgInnerCircle.loadImage(OnlineResourceManager.staticReturnEvent("ic_level"))
                binding.tvLevel.setTextColor("#2C5C83".toColorInt())
            } else {
                // Achieved rows show the coloured centre circle. Their segments follow the first,
                // last and middle rules with flat ends, because the bar's end is drawn by the stop
                // marker on the next row and not by a rounded segment.
                if (currentLevel > position) {
                    binding.ivLevelBgCenterCircle.visibility = View.VISIBLE
                    binding.ivLevelBarTopStopAchievement.visibility = View.GONE
                    binding.ivLevelBgInnerCircle.loadImage(OnlineResourceManager.staticReturnEvent("ic_level_achievement"))
                    if (position == 0) {
                        binding.ivLevelBarTop.visibility = View.GONE
                        binding.ivLevelBarBottom.visibility = View.VISIBLE
                    } else if (position == items.size - 1) {
                        binding.ivLevelBarTop.visibility = View.VISIBLE
                        binding.ivLevelBarBottom.visibility = View.GONE
                    } else {
                        binding.ivLevelBarTop.visibility = View.VISIBLE
                        binding.ivLevelBarBottom.visibility = View.VISIBLE
                    }
                    binding.tvLevel.setTextColor("#903501".toColorInt())
                } else {
                    binding.ivLevelBgCenterCircle.visibility = View.GONE
                    // The stop marker is shown only on the current level's item.
                    if (position != 0) {
                        // Example with currentLevel 2: position 2 is the first unachieved row and
                        // shows the marker just below where the last achieved row's bar ends;
                        // positions 3 and up hide it.
                        binding.ivLevelBarTopStopAchievement.visibility =
                            if (position == currentLevel) View.VISIBLE else View.GONE
                    } else {
                        binding.ivLevelBarTopStopAchievement.visibility = View.GONE
                    }
                    binding.ivLevelBgInnerCircle.loadImage(OnlineResourceManager.staticReturnEvent("ic_level"))
                    binding.tvLevel.setTextColor("#2C5C83".toColorInt())
                }
            }

            // The selected card goes on the row whose index equals currentLevel, which is the
            // first unachieved row.
            if (currentLevel == position) {
                binding.ivContentBg.loadImage(OnlineResourceManager.staticReturnEvent("ic_card_selected"))
            } else {
                binding.ivContentBg.loadImage(OnlineResourceManager.staticReturnEvent("ic_card"))
            }

            // The listener is set again on each bind so that it holds this row's entry.
            binding.ivClaimBtn.setOnClickListener {
                handleClick(entity, it)
            }
        }
    }
}

// Converts dp to whole pixels; any positive size below one pixel becomes one pixel.
private val Int.dp: Int
    get() {
        // DensityUtils.getDensity gives the pixels-per-dp factor used for every size in this file.
        val px = this * DensityUtils.getDensity()
        // With density 0.75, 1.dp gives 0.75 px, which is raised to 1 so the view is not lost.
        // With density 2.75, 3.dp gives 8.25 px, which rounds to 8. A zero stays 0.
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

// Converts dp to pixels without rounding.
private val Int.dpFloat: Float
    get() = this * DensityUtils.getDensity()
