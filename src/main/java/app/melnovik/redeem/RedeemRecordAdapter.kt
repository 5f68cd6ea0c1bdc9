/*
 * Shows a list of ProductRedeem records in a RecyclerView, with one RedeemItemBinding row per
 * record. The adapter keeps the records in a private list. setData replaces that list and
 * appendItems extends it, and both trigger a full rebind. Each RedeemViewHolder sizes and colors
 * its views once, when it is created, using the autoScaled helpers and the theme ThemeManager
 * reports at that moment. bind then fills in the name, status, time, points, price and image for
 * one position. Status text and color come from resolveStatusColor and applyStatusText, and a tap
 * on a row passes the record to onItemClick.
 */
package app.melnovik.redeem

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.fuzh.vnsx3.vnsxv3.databinding.RedeemItemBinding
import display.DensityUtils
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductRedeem
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductStatus
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductType
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import res.AppDrawables
import res.FontResources
import res.StringResources
import app.appearance.ThemeManager
import ext.getColorByName as getColorByResName
import fx.load
import ext.setBackgroundColorResource as setBackgroundResName
import ext.setMargins
import ext.setSize
import extensions.setTextColorByName as setTextColorResName
import app.common.formatNumber
import app.common.trackClick
// 按屏幕适配比例换算尺寸；取整时 (0, 1) 之间的值记为 1。
private inline fun <reified T : Number> Float.autoScaled(): T {
    val value = DensityUtils.density() * this
    // Float and Double results are returned unrounded and unclamped. Zero and negative values are
    // rounded as they are. As a worked case, with a factor of 3 the input 0.8 gives 2.4, which
    // rounds to 2. Any reified type other than the four listed throws at runtime, not at compile
    // time.
    return when (T::class) {
        Float::class -> value as T
        Double::class -> value.toDouble() as T
        Int::class -> (if (value > 0f && value < 1f) 1f else value).roundToInt() as T
        Long::class -> (if (value > 0f && value < 1f) 1f else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * Converts to Float first, so an Int input follows the Float path above, including the lift to 1
 * for small positive results.
 */
private inline fun <reified T : Number> Int.autoScaled(): T = toFloat().autoScaled<T>()

/**
 * Double counterpart of the Float version, used for fractional inputs such as the 0.8 divider
 * height. With a factor of 1 that height gives 0.8, which becomes 1 before rounding.
 */
private inline fun <reified T : Number> Double.autoScaled(): T {
    val value = DensityUtils.density() * this
    return when (T::class) {
        Float::class -> value.toFloat() as T
        Double::class -> value as T
        Int::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToInt() as T
        Long::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * 积分商城兑换记录列表 Adapter。
 */
class RedeemRecordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter owns this backing list. bind and the click listener read from it by position, so
     * it should change only through setData or appendItems, which notify the RecyclerView.
     */
    private val items = mutableListOf<ProductRedeem>()

    /**
     * Receives the tapped record. It defaults to doing nothing, so taps have no effect until a
     * caller assigns it.
     */
    var onItemClick: (ProductRedeem) -> Unit = { _ -> }

    /**
     * Copies newItems into the adapter's own list instead of keeping the caller's list, so later
     * changes to the argument do not reach the rows.
     */
    fun setData(newItems: List<ProductRedeem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Uses a full notifyDataSetChanged instead of an insert notification. This also rebinds the
     * row that was previously last, so its divider, which bind hides for the final position, shows
     * again.
     */
    fun appendItems(newItems: List<ProductRedeem>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Every viewType gets the same row layout. attachToParent is false because RecyclerView
     * attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RedeemItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return RedeemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever returns RedeemViewHolder, so this check passes for every
        // holder the adapter creates.
        if (holder is RedeemViewHolder) {
            holder.bind(position)
        }
    }

    override fun getItemCount(): Int = items.size

    inner class RedeemViewHolder(
        private val binding: RedeemItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Layout and styling run once per holder, at creation, and read ThemeManager at that
         * moment. bind does not repeat them, so a theme change only appears in holders created
         * afterwards.
         */
        init {
            with(binding) {
                root.setSize(height = 85.autoScaled<Int>())

                ivProduct.shapeAppearanceModel = ShapeAppearanceModel.builder()
                    .setAllCorners(CornerFamily.ROUNDED, 4f.autoScaled<Float>())
                    .build()

                // In the "ph" theme tvPrice gets a wider, shorter box, the app font and smaller
                // text. Other themes keep the default font at 10 scaled pixels.
                if (ThemeManager.currentTheme() == "ph") {
                    tvPrice.setSize(57.autoScaled<Int>(), 10.autoScaled<Int>())
                    tvPrice.setMargins(top = 53.autoScaled<Int>())
                    val typeface = ResourcesCompat.getFont(
                        tvPrice.context,
                        FontResources.app_font
                    )
                    // Typeface.create with a numeric weight needs API 28. Older versions fall back
                    // to the bold style of the same font.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        tvPrice.setTypeface(Typeface.create(typeface, 590, false))
                    } else {
                        tvPrice.setTypeface(typeface, Typeface.BOLD)
                    }
                    tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9.autoScaled<Float>())
                } else {
                    tvPrice.setSize(52.autoScaled<Int>(), 15.autoScaled<Int>())
                    tvPrice.setMargins(top = 53.autoScaled<Int>())
                    tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.autoScaled<Float>())
                }
                tvPrice.setTextColorResName("points_mall_point_price_color")

                vPhotoBg.setSize(72.autoScaled<Int>(), 72.autoScaled<Int>())

                // cornerRadii takes four x/y pairs, one per corner, so eight equal values round
                // every corner by the same scaled 4.
                val background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii = floatArrayOf(
                        4f.autoScaled<Float>(), 4f.autoScaled<Float>(),
                        4f.autoScaled<Float>(), 4f.autoScaled<Float>(),
                        4f.autoScaled<Float>(), 4f.autoScaled<Float>(),
                        4f.autoScaled<Float>(), 4f.autoScaled<Float>()
                    )
                    if (ThemeManager.currentTheme() == "ph") {
                        val stableColorName = "ph_blue_card_tertiary_bg".addAppearanceSuffix()
                        val resolvedColor = vPhotoBg.context.getColorByResName(
                            if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                                stableColorName.addSkinColorSuffix()
                            } else {
                                stableColorName
                            }
                        )
                        setColor(resolvedColor ?: 0)
                    } else {
                        setColor(vPhotoBg.context.getColorByResName("points_mall_reward_photo_bg") ?: 0)
                    }
                }
                vPhotoBg.background = background

                tvName.setMargins(start = 12.autoScaled<Int>())
                tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.autoScaled<Float>())
                val sdkInt = Build.VERSION.SDK_INT
                // A null family means the default typeface. It is made weight 600 on API 28 and
                // later, and bold on older versions.
                if (sdkInt >= Build.VERSION_CODES.P) {
                    tvName.setTypeface(Typeface.create(null, 600, false))
                } else {
                    tvName.setTypeface(null, Typeface.BOLD)
                }
                if (ThemeManager.currentTheme() == "ph") {
                    tvName.setTextColorResName("ph_primary_text".addAppearanceSuffix())
                } else {
                    tvName.setTextColorResName("points_mall_primary_text_color")
                }

                ivTime.setSize(16.autoScaled<Int>(), 16.autoScaled<Int>())
                ivTime.setMargins(
                    start = 12.autoScaled<Int>(),
                    bottom = 4.autoScaled<Int>()
                )
                tvTime.setMargins(start = 4.autoScaled<Int>())
                tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.autoScaled<Float>())
                if (ThemeManager.currentTheme() == "ph") {
                    tvTime.setTextColorResName("ph_secondary_text".addAppearanceSuffix())
                } else {
                    tvTime.setTextColorResName("points_mall_secondary_text_color")
                }

                ivPoints.setSize(16.autoScaled<Int>(), 16.autoScaled<Int>())
                ivPoints.setMargins(
                    start = 12.autoScaled<Int>(),
                    top = 5.autoScaled<Int>()
                )
                tvPoints.setMargins(start = 4.autoScaled<Int>())
                tvPoints.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.autoScaled<Float>())
                if (ThemeManager.currentTheme() == "ph") {
                    val typeface = ResourcesCompat.getFont(
                        tvPoints.context,
                        FontResources.app_font
                    )
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        tvPoints.setTypeface(Typeface.create(typeface, 600, false))
                    } else {
                        tvPoints.setTypeface(typeface, Typeface.BOLD)
                    }
                    tvPoints.setTextColorResName("points_mall_all_points_color".addAppearanceSuffix())
                } else {
                    tvPoints.setTextColorResName("points_mall_point_blue_color")
                }

                tvStatus.setMargins(end = 8.autoScaled<Int>())
                tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.autoScaled<Float>())

                // 0.8 goes through the Double helper, so the divider is always at least 1 pixel
                // tall.
                vDivider.setSize(height = 0.8.autoScaled<Int>())
                if (ThemeManager.currentTheme() == "ph") {
                    vDivider.setBackgroundResName("ph_all_item_divider".addAppearanceSuffix())
                } else {
                    vDivider.setBackgroundResName("points_mall_divider_color")
                }
            }
        }

        fun bind(position: Int) {
            // position is the value RecyclerView passed to onBindViewHolder, and it indexes
            // straight into items.
            val item = items[position]

            binding.tvName.text = item.productName

            // A null or unknown status clears tvStatus.
            ProductStatus.toEnum(item.status)?.let {
                binding.tvStatus.setTextColorResName(resolveStatusColor(it))
                applyStatusText(binding.tvStatus, it)
            } ?: run { binding.tvStatus.text = "" }

            // The "ph" theme shows the year first and other themes the day first, both with
            // 24-hour time.
            val formatPattern = if (ThemeManager.currentTheme() == "ph") {
                "yyyy-MM-dd HH:mm:ss"
            } else {
                "dd-MM-yyyy HH:mm:ss"
            }
            binding.tvTime.text = TimeUtil.formatTime(
                millis = item.addTime,
                pattern = formatPattern
            )

            binding.ivTime.load(
                OnlineResourceManager.staticMelnoVik(
                    if (ThemeManager.currentTheme() == "ph") {
                        "ic_points_history_item_time".addAppearanceSuffix()
                    } else {
                        "ic_points_history_item_time"
                    }
                )
            )

            binding.ivPoints.load(OnlineResourceManager.staticTaskCenter("ic_unit_award"))
            // Points and price are printed without grouping separators.
            binding.tvPoints.text = item.totalPoints.formatNumber(grouping = false)

            // Only FUND records show the price. The text is still set for every record, so a
            // reused holder does not carry an earlier record's price.
            binding.tvPrice.isVisible = item.productType == ProductType.FUND
            binding.tvPrice.text =
                "${AppConfigManager.currencySign} ${item.price.formatNumber(grouping = false)}"

            // 按 ProductType 分支：FUND 用积分背景图，其余类型加载商品图片。
            if (item.productType == ProductType.FUND) {
                binding.ivProduct.load(OnlineResourceManager.staticMelnoVik("ic_point_background"))
            } else {
                // The image address is the configured resource host joined directly to imageUrl.
                // The placeholder is shown while loading and on failure.
                binding.ivProduct.load(
                    source = AppConfigManager.appConfig.resServerHost + item.imageUrl,
                    placeholder = AppDrawables.ic_image_placeholder,
                    error = AppDrawables.ic_image_placeholder
                )
            }

            // Hides the divider only on the last row.
            binding.vDivider.isVisible = (position != items.size - 1)

            // The listener is replaced on every bind and reads items at the position captured
            // during that bind.
            binding.root.setOnClickListener {
                it.trackClick()
                onItemClick(items[position])
            }
        }
    }

    /**
     * Maps a status to a color resource name. The when has no else branch, so a new ProductStatus
     * value needs a case here and in applyStatusText. In the "ph" theme PENDING_REVIEW and
     * NOT_SHIPPED share the secondary text color. REJECTED and CANCEL share one red in both
     * themes.
     */
    private fun resolveStatusColor(status: ProductStatus): String {
        val isPartnerPh = ThemeManager.currentTheme() == "ph"
        return when (status) {
            ProductStatus.PENDING_REVIEW -> if (isPartnerPh) "ph_secondary_text".addAppearanceSuffix() else "points_mall_reward_type_pending_review"
            ProductStatus.APPROVED -> if (isPartnerPh) "points_mall_green_primary_color" else "points_mall_reward_type_completed"
            ProductStatus.REJECTED -> if (isPartnerPh) "points_mall_red_secondary_color" else "points_mall_reward_type_rejected"
            ProductStatus.NOT_SHIPPED -> if (isPartnerPh) "ph_secondary_text".addAppearanceSuffix() else "points_mall_reward_type_to_be_delivered"
            ProductStatus.SHIPPED -> if (isPartnerPh) "points_mall_orange_color" else "points_mall_reward_type_delivered"
            ProductStatus.CANCEL -> if (isPartnerPh) "points_mall_red_secondary_color" else "points_mall_reward_type_rejected"
        }
    }

    /**
     * Sets the localized status text from the view's own context, with one string resource per
     * status.
     */
    private fun applyStatusText(tv: android.widget.TextView, status: ProductStatus) {
        tv.text = when (status) {
            ProductStatus.PENDING_REVIEW -> tv.context.getString(StringResources.redeem_status_pending_review)
            ProductStatus.APPROVED -> tv.context.getString(StringResources.redeem_status_approved)
            ProductStatus.REJECTED -> tv.context.getString(StringResources.redeem_status_rejected)
            ProductStatus.NOT_SHIPPED -> tv.context.getString(StringResources.redeem_status_not_shipped)
            ProductStatus.SHIPPED -> tv.context.getString(StringResources.redeem_status_shipped)
            ProductStatus.CANCEL -> tv.context.getString(StringResources.redeem_status_cancel)
        }
    }
}
