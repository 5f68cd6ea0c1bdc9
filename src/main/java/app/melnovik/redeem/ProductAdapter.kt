/*
 * Shows a looping list of redeemable product cards. Each card is styled once when its holder is
 * created and filled in for one product on each bind. setProducts replaces the list, getItemCount
 * reports a huge count once there are two or more products, and onBindViewHolder maps every
 * position back onto the list by modulo. bind sets the index, discount, prices, image, stock,
 * flash-sale state and button state; styleButton then restyles the button from the enabled flags
 * bind has just set. Each holder keeps one CountDownTimer reference, cancelled on every rebind and
 * on recycle, so an old timer stops writing into a reused card.
 */
package app.melnovik.redeem

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.toColorInt
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import fx.ImageLoader
import fx.ResourceUtils
import fx.ViewUtils
import logging.AppLogger
import image.ImageRequestOptions
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Product
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductType
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import app.appearance.ThemeManager
import app.common.ClickTracker
import app.common.MoneyFormatter
import res.AppDrawables
import app.res.ColorIds
import res.FontResources
import res.StringResources
import com.fuzh.vnsx3.vnsxv3.databinding.ItemProductBinding
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * The list shown lives only in items, and only setProducts changes it; holders read it through the
 * inner-class link to build the index text.
 */
class ProductAdapter : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    /**
     * setProducts copies the entries of the given list in here, so later changes to the caller's
     * list are not seen until setProducts is called again.
     */
    private val items = mutableListOf<Product>()
    /**
     * Receives the product whose redeem button was tapped; the default does nothing, so assign it
     * before the list is shown.
     */
    var onItemClick: (Product) -> Unit = {}
    var onFooterClick: () -> Unit = {}

    @SuppressLint("NotifyDataSetChanged")
    fun setProducts(data: List<Product>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }


    /**
     * A single product is not looped, so it shows as one card with no neighbours; with three
     * products, positions 0, 3, 6 and so on all show items[0].
     */
    override fun getItemCount(): Int {
        // 多于1条数据时返回Int.MAX_VALUE (近似无限循环)，否则返回原始数据大小
        return if (items.size > 1) Int.MAX_VALUE else items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        // Holders are built here, and each runs the whole styling init, so theme values are read
        // when a holder is created, not on every bind.
        val binding = ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ProductViewHolder(binding)
    }


    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        // onBindViewHolder is only called for positions below getItemCount, which is zero for an
        // empty list, so the modulo never divides by zero; with 3 products, position 10 gives
        // realPosition 1.
        val realPosition = position % items.size
        holder.bind(items[realPosition])
    }

    /** A holder that leaves the list (recycled, or the list let go of the adapter) stops its countdown. */
    override fun onViewRecycled(holder: ProductViewHolder) {
        // A card showing a running sale keeps its timer ticking and writing into its TextView
        // after leaving the screen unless it is stopped here.
        holder.countDownTimer?.cancel()
    }


    /**
     * Inner, so bind can read the adapter's items for the index text and styleButton's caller can
     * reach onItemClick.
     */
    inner class ProductViewHolder(private val binding: ItemProductBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Timer of the product bound last; null until the first in-progress sale is bound, then
         * kept (cancelled or running) and never set back to null.
         */
        var countDownTimer: CountDownTimer? = null

        /**
         * Everything in init is independent of the product, so it runs once per holder; bind only
         * sets content, visibility and the few margins that change with the sale state.
         */
        init {
            ImageLoader.loadImage(binding.ivTimeOut, OnlineResourceManager.staticMelnoVik("ic_time_out"))
            ViewUtils.setSize(binding.ivTimeOut, 36.dp<Int>(), 32.dp<Int>())
            ViewUtils.setMargins(binding.tvFlashTitle, 8.dp<Int>())
            // One theme snapshot drives every branch of init; a theme change after this holder
            // exists is not applied to it here.
            val isPh = ThemeManager.currentTheme() == "ph"
            if (isPh) {
                binding.tvFlashTitle.setTextColor(Color.parseColor("#FF4444"))
                // In the "ph" theme each text view loads FontResources.DEFAULT and applies a
                // numeric weight; in other themes the weight is applied to the view's current
                // typeface instead.
                val typeface = ResourcesCompat.getFont(binding.tvFlashTitle.context, FontResources.DEFAULT)
                // Typeface.create with a numeric weight exists only from API 28 (P); older
                // versions fall back to a BOLD or NORMAL style chosen per view, and here weight
                // 400 falls back to BOLD.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvFlashTitle.typeface = Typeface.create(
                        typeface, 400, false
                    )
                } else {
                    binding.tvFlashTitle.setTypeface(typeface, Typeface.BOLD)
                }
            } else {
                ResourceUtils.setTextColorByName(binding.tvFlashTitle, "points_mall_red_primary_text_color")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvFlashTitle.typeface = Typeface.create(binding.tvFlashTitle.typeface, 600, false)
                } else {
                    binding.tvFlashTitle.setTypeface(binding.tvFlashTitle.typeface, Typeface.BOLD)
                }
            }

            // Sizes go through dp<Float>() and are applied as raw pixels; at density 3, 14dp
            // becomes 42px.
            binding.tvFlashTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())

            ViewUtils.setMargins(binding.tvIndex, 44.dp<Int>())
            if (isPh) {
                ResourceUtils.setTextColorByName(
                    binding.tvIndex,
                    addAppearanceSuffix("ph_primary_text")
                )
                val typeface = ResourcesCompat.getFont(binding.tvIndex.context, FontResources.DEFAULT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvIndex.typeface = Typeface.create(typeface, 590, false)
                } else {
                    binding.tvIndex.setTypeface(typeface, Typeface.BOLD)
                }
            } else {
                ResourceUtils.setTextColorByName(binding.tvIndex, "points_mall_primary_text_color")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvIndex.typeface = Typeface.create(binding.tvIndex.typeface, 600, false)
                } else {
                    binding.tvIndex.setTypeface(binding.tvIndex.typeface, Typeface.BOLD)
                }
            }

            binding.tvIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())

            // These are the not-started margins; bind sets them again for each sale state because
            // a recycled holder may still carry the in-progress values.
            ViewUtils.setMargins(binding.tvFlashCountDown, top = 12.dp<Int>(), right = 4.dp<Int>())
            if (isPh) {
                binding.tvFlashCountDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
                val typeface = ResourcesCompat.getFont(binding.tvFlashCountDown.context, FontResources.DEFAULT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvFlashCountDown.typeface = Typeface.create(typeface, 400, false)
                } else {
                    binding.tvFlashCountDown.setTypeface(typeface, Typeface.NORMAL)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvFlashCountDown.typeface =
                        Typeface.create(binding.tvFlashCountDown.typeface, 500, false)
                } else {
                    binding.tvFlashCountDown.setTypeface(binding.tvFlashCountDown.typeface, Typeface.BOLD)
                }
                binding.tvFlashCountDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dp<Float>())
            }


            // A fixed 92dp square, so product and fund images of any size share one frame.
            ViewUtils.setSize(binding.ivProduct, 92.dp<Int>(), 92.dp<Int>())
            ViewUtils.setMargins(binding.ivProduct, 12.dp<Int>(), bottom = 8.dp<Int>())

            ImageLoader.loadImage(binding.ivDiscount, OnlineResourceManager.staticMelnoVik("ic_discount"))
            ViewUtils.setSize(binding.ivDiscount, 40.dp<Int>(), 40.dp<Int>())

            ViewUtils.setMargins(binding.tvDiscount, top = 5.dp<Int>())
            if (isPh) {
                val typeface = ResourcesCompat.getFont(binding.tvDiscount.context, FontResources.DEFAULT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvDiscount.typeface = Typeface.create(typeface, 400, false)
                } else {
                    binding.tvDiscount.setTypeface(typeface, Typeface.NORMAL)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvDiscount.typeface =
                        Typeface.create(binding.tvDiscount.typeface, 600, false)
                } else {
                    binding.tvDiscount.setTypeface(binding.tvDiscount.typeface, Typeface.BOLD)
                }
            }
            binding.tvDiscount.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dp<Float>())



            ViewUtils.setMargins(binding.tvFundValue, top = 67.dp<Int>())
            if (isPh) {
                val typeface = ResourcesCompat.getFont(binding.tvFundValue.context, FontResources.DEFAULT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvFundValue.typeface = Typeface.create(typeface, 590, false)
                } else {
                    binding.tvFundValue.setTypeface(typeface, Typeface.BOLD)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvFundValue.typeface =
                        Typeface.create(binding.tvFundValue.typeface, 600, false)
                } else {
                    binding.tvFundValue.setTypeface(binding.tvFundValue.typeface, Typeface.BOLD)
                }
            }

            binding.tvFundValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())


            ViewUtils.setMargins(binding.tvName, 11.dp<Int>(), 4.dp<Int>(), 5.dp<Int>())
            if (isPh) {
                ResourceUtils.setTextColorByName(
                    binding.tvName,
                    addAppearanceSuffix("ph_primary_text")
                )
                val typeface = ResourcesCompat.getFont(binding.tvName.context, FontResources.DEFAULT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvName.typeface = Typeface.create(typeface, 590, false)
                } else {
                    binding.tvName.setTypeface(typeface, Typeface.BOLD)
                }
            } else {
                ResourceUtils.setTextColorByName(binding.tvName, "points_mall_primary_text_color")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvName.typeface = Typeface.create(binding.tvName.typeface, 400, false)
                } else {
                    binding.tvName.setTypeface(binding.tvName.typeface, Typeface.NORMAL)
                }
            }

            binding.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())


            ImageLoader.loadImage(binding.ivPoint, OnlineResourceManager.staticMelnoVik("ic_point"))
            ViewUtils.setSize(binding.ivPoint, 16.dp<Int>(), 16.dp<Int>())
            ViewUtils.setMargins(binding.ivPoint, top = 8.dp<Int>())

            ViewUtils.setMargins(binding.tvPoints, 4.dp<Int>())

            if (isPh) {
                ResourceUtils.setTextColorByName(
                    binding.tvPoints,
                    addAppearanceSuffix("points_mall_all_points_color")
                )
                val typeface = ResourcesCompat.getFont(binding.tvPoints.context, FontResources.DEFAULT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvPoints.typeface = Typeface.create(typeface, 590, false)
                } else {
                    binding.tvPoints.setTypeface(typeface, Typeface.BOLD)
                }
            } else {
                ResourceUtils.setTextColorByName(binding.tvPoints, "points_mall_point_blue_color")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvPoints.typeface = Typeface.create(binding.tvPoints.typeface, 600, false)
                } else {
                    binding.tvPoints.setTypeface(binding.tvPoints.typeface, Typeface.BOLD)
                }
            }

            binding.tvPoints.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())


            ViewUtils.setMargins(binding.tvOriginalPoints, 4.dp<Int>())
            // Both branches pick a resource name: an appearance-suffixed name for "ph", a fixed
            // name otherwise.
            ResourceUtils.setTextColorByName(
                binding.tvOriginalPoints,
                if (isPh) addAppearanceSuffix("ph_secondary_text") else "points_mall_secondary_text_color"
            )

            ViewUtils.setMargins(binding.tvStock, top = 8.dp<Int>())
            ResourceUtils.setTextColorByName(
                binding.tvStock,
                if (isPh) addAppearanceSuffix("ph_secondary_text") else "points_mall_secondary_text_color"
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                binding.tvStock.typeface = Typeface.create(binding.tvStock.typeface, 490, false)
            } else {
                binding.tvStock.setTypeface(binding.tvStock.typeface, Typeface.NORMAL)
            }

            binding.tvStock.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())

            ViewUtils.setMargins(binding.tvGrab, 10.dp<Int>(), 12.dp<Int>(), 10.dp<Int>())
            ResourceUtils.setTextColorByName(
                binding.tvGrab,
                if (isPh) addAppearanceSuffix("ph_primary_text") else "points_mall_primary_text_color"
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                binding.tvGrab.typeface =
                    Typeface.create(binding.tvGrab.typeface, 500, false)
            } else {
                binding.tvGrab.setTypeface(binding.tvGrab.typeface, Typeface.BOLD)
            }
            binding.tvGrab.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dp<Float>())



            // Shown only for the "ph" theme with NIGHT appearance; the background below is built
            // in every case but stays hidden otherwise.
            binding.ivCardBackground.visibility =
                if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) View.VISIBLE else View.GONE
            binding.ivCardBackground.shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setAllCorners(CornerFamily.ROUNDED, 12.dp<Float>())
                .build()
            val dd = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 12.dp<Float>()
                // When getColorByName gives null, the fallback 0 is the fully transparent colour
                // int, so the card then has no visible fill.
                setColor(
                    ResourceUtils.getColorByName(
                        binding.ivCardBackground.context,
                        addSkinColorSuffix(addAppearanceSuffix("ph_blue_game_card_bg"))
                    ) ?: 0
                )
            }
            binding.ivCardBackground.background = dd



            binding.ivFlashTask.shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setAllCorners(CornerFamily.ROUNDED, 12.dp<Float>())
                .build()
            ImageLoader.loadImage(
                binding.ivFlashTask,
                OnlineResourceManager.staticMelnoVik(addAppearanceSuffix("ic_flash_task"))
            )
            // The stroke colour depends only on whether the appearance is DAY; every other
            // appearance gets the second value.
            val borderDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 12.dp<Float>() // 设置圆角半径
                // Stroke width goes through dp<Int>(): at density 2.75, 0.8dp is 2.2 and rounds to
                // 2px.
                setStroke(
                    0.8.dp<Int>(),
                    Color.parseColor(
                        if (ThemeManager.appearanceStyle() == AppearanceStyle.DAY) {
                            "#FF7777"
                        } else {
                            "#1FFFFFFF"
                        }
                    )
                )
            }
            binding.ivFlashTask.foreground = borderDrawable // 通过foreground渲染边框



            ViewUtils.setSize(
                binding.vMask,
                height = 20.dp<Int>()
            )
            // A 25dp radius on a 20dp-high mask is more than half the height, so the ends are
            // drawn fully round.
            val maskRect = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 25.dp<Float>()
                setColor(Color.parseColor("#66000000"))
            }
            binding.vMask.background = maskRect


            binding.tvLabel.setPadding(12.dp<Int>(), 0, 12.dp<Int>(), 0)

            if (isPh) {
                val typeface = ResourcesCompat.getFont(binding.tvLabel.context, FontResources.DEFAULT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvLabel.typeface =
                        Typeface.create(typeface, 510, false)
                } else {
                    binding.tvLabel.setTypeface(typeface, Typeface.BOLD)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvLabel.typeface =
                        Typeface.create(binding.tvLabel.typeface, 500, false)
                } else {
                    // Before API 28 this branch passes null, so the label becomes the default
                    // family in bold and drops the typeface set in the layout.
                    binding.tvLabel.setTypeface(null, Typeface.BOLD)
                }

            }

            binding.tvLabel.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                12.dp<Float>()
            )



        }


        private fun handleItemClick(product: Product, view: View) {
            // The view argument is not used; only the product bound last is passed on.
            onItemClick.invoke(product)
        }

        private fun handleBuyClick(view: View) {
            // Only records the tap; reporting the product happens in the listener that bind
            // installs.
            ClickTracker.track(view)
        }


        @SuppressLint("SetTextI18n")
        fun bind(product: Product) {
            // Stops the previous product's countdown first; a new timer is started below only for
            // a sale that is in progress.
            countDownTimer?.cancel()
            // A null stock counts as zero, so such a product shows the sold-out group and a
            // disabled button.
            val isAvailable = (product.stock ?: 0) > 0
            binding.tvName.text = product.name
            // Index shown is 1-based in the looped list: with 4 products and adapter position 9, 9
            // % 4 + 1 = 3, shown as "3/4".
            val currentPosition = (bindingAdapterPosition % items.size + 1).toString()
            val spannableString = SpannableString(currentPosition)
            // The colour span covers only the index digits; the "/total" appended next keeps the
            // view's own text colour.
            spannableString.setSpan(
                ForegroundColorSpan(
                    if (ThemeManager.currentTheme() == "ph") {
                        Color.parseColor("#FF4444")
                    } else {
                        Color.parseColor("#FF4343")
                    }
                ), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.tvIndex.text = SpannableStringBuilder(spannableString).append("/${items.size}")
            // 设置折扣
            if (product.isOnSale()) {
                binding.ivDiscount.visibility = View.VISIBLE
                binding.tvDiscount.visibility = View.VISIBLE
                // The discount is converted with toInt; a null discount shows as "-0%".
                binding.tvDiscount.text = "-${(product.discount?.toInt() ?: 0)}%"
                // 设置划线价格
                val points = product.points
                // The struck-through original price appears only when points is above zero; zero
                // or null leaves it blank even while the discount badge is shown.
                if (points != null && points.toDouble() > 0.0) {
                    val priceText = MoneyFormatter.format(points, grouping = false)
                    val spannable = SpannableString(priceText)
                    spannable.setSpan(
                        StrikethroughSpan(),
                        0,
                        spannable.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    binding.tvOriginalPoints.text = spannable
                } else {
                    binding.tvOriginalPoints.text = ""
                }
            } else {
                // Clearing every discount field keeps a recycled card from showing the previous
                // product's discount.
                binding.ivDiscount.visibility = View.GONE
                binding.tvDiscount.visibility = View.GONE
                binding.tvOriginalPoints.text = ""
                binding.tvDiscount.text = ""
            }
            // 设置当前价格
            binding.tvPoints.text = MoneyFormatter.format(product.realPoints, grouping = false)
            // Only ITEM and FUND set tvFundValue and ivProduct; any other type leaves both as the
            // previous bind set them.
            if (product.productType == ProductType.ITEM) {
                binding.tvFundValue.visibility = View.GONE
                // The first image entry with a non-empty path is appended to resServerHost; with
                // none, the host alone is passed to ImageLoader.
                val imgPath = product.imgList?.firstOrNull { it.path.isNotEmpty() }?.path ?: ""
                ImageLoader.loadImage(
                    binding.ivProduct,
                    AppConfigManager.appConfig.resServerHost + imgPath,
                    AppDrawables.PLACEHOLDER,
                    AppDrawables.PLACEHOLDER,
                    ImageRequestOptions(4.dp<Int>())
                )
            } else if (product.productType == ProductType.FUND) {
                // Fund cards show the currency sign, a space and the price, with a shared
                // background image in place of a product photo.
                binding.tvFundValue.visibility = View.VISIBLE
                // 货币符号 金额
                binding.tvFundValue.text =
                    "${AppConfigManager.currencySign} ${MoneyFormatter.format(product.price, grouping = false)}"
                ImageLoader.loadImage(
                    binding.ivProduct,
                    OnlineResourceManager.staticMelnoVik("ic_point_background"),
                    AppDrawables.PLACEHOLDER,
                    AppDrawables.PLACEHOLDER
                )
            }

            // 设置库存数量
            binding.tvStock.text = binding.root.context.getString(
                StringResources.STOCK_LEFT,
                MoneyFormatter.format(product.stock, grouping = false)
            )
            // 限时抢购状态：未开始 / 进行中 / 已结束
            val currentTimeMillis = System.currentTimeMillis()
            // Three states: before the start, inside the closed range [start, end], or otherwise.
            // A null start compares against 0, which the wall clock is past, so such products are
            // never treated as not started.
            if (currentTimeMillis < (product.limitSaleStart ?: 0L)) {
                binding.tvGrab.visibility = View.VISIBLE
                // Margins are set again here because a recycled holder may still have the
                // in-progress values.
                ViewUtils.setMargins(binding.tvFlashCountDown, top = 12.dp<Int>(), right = 4.dp<Int>())
                binding.tvFlashCountDown.visibility = View.VISIBLE
                // The start time is shown as a date, month-first for "ph" and day-first otherwise.
                binding.tvFlashCountDown.text = TimeUtil.formatTime(product.limitSaleStart,
                    if (ThemeManager.currentTheme() == "ph") "MM/dd HH:mm:ss" else "dd/MM HH:mm:ss"
                )

            } else {
                // A null end defaults to 0, so a sale with a start but no end gets the empty range
                // start..0 and falls through to the hidden state.
                val saleStart = product.limitSaleStart ?: 0L
                val saleEnd = product.limitSaleEnd ?: 0L
                val now = System.currentTimeMillis()
                // The range includes both ends: with start 1000 and end 5000, now 5000 is in
                // progress and now 5001 is hidden.
                if (now in saleStart..saleEnd) {
                    binding.tvGrab.visibility = View.GONE
                    binding.tvFlashCountDown.visibility = View.VISIBLE
                    ViewUtils.setMargins(binding.tvFlashCountDown, top = 10.dp<Int>(), right = 10.dp<Int>())
                    // Milliseconds left, taken from a fresh clock read; an end 90,000 ms away
                    // gives 90000, about 90 ticks.
                    val remaining = (product.limitSaleEnd ?: 0L) - System.currentTimeMillis()
                    val text = TimeUtil.formatCountDown(remaining)
                    // 校验倒计时文本的分段格式
                    runCatching {
                        val list = text.split(":")
                        if (list.size > 3 && list[0].toInt() > 999) {
                            list[0].toString()
                            list[1].toString()
                            list[2].toString()
                        }
                    }.onFailure { e ->
                        AppLogger.error("Split fail : $e")
                    }
                    binding.tvFlashCountDown.text = TimeUtil.formatCountDown(remaining)
                    // Stored so the next bind or onViewRecycled can cancel it; onTick runs about
                    // once per second with the time left.
                    countDownTimer = object : CountDownTimer(remaining, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            binding.tvFlashCountDown.text = TimeUtil.formatCountDown(millisUntilFinished)
                        }

                        // When finished, the text keeps its last tick and the card stays in the
                        // in-progress layout until the holder is bound again.
                        override fun onFinish() {
                            countDownTimer?.cancel()
                        }
                    }.start()
                } else {
                    // Sales that have ended and products with no sale times show neither the start
                    // time nor a countdown.
                    binding.tvGrab.visibility = View.GONE
                    binding.tvFlashCountDown.visibility = View.GONE
                }
            }

            // The sold-out group and the button state both follow isAvailable, so they always
            // agree.
            binding.groupSoldOut.visibility = if (isAvailable) View.GONE else View.VISIBLE
            // 设置按钮状态
            binding.btnRedeem.isEnabled = isAvailable
            // tvRedeem's enabled flag, not the button's, chooses the text colour in styleButton.
            binding.tvRedeem.isEnabled = isAvailable
            // styleButton reads btnRedeem.isEnabled and tvRedeem.isEnabled, so it must run after
            // both are set. It also installs a tracking listener, which the listener set right
            // after replaces; that listener tracks the tap itself.
            styleButton()

            // 设置点击事件
            binding.btnRedeem.setOnClickListener {
                // The product is captured per bind, so a reused holder reports the product it
                // shows now, not an earlier one.
                handleBuyClick(it)
                handleItemClick(product, it)
            }
        }


        /**
         * Runs on every bind and reads the theme and skin each time, unlike init; it resets size,
         * margins, a tracking-only listener, the background and the text style.
         */
        private fun styleButton() {
            ViewUtils.setSize(binding.btnRedeem, 104.dp<Int>(), 28.dp<Int>())
            ViewUtils.setMargins(binding.btnRedeem, right = 8.dp<Int>(), bottom = 8.dp<Int>())
            binding.btnRedeem.setOnClickListener { handleBuyClick(it) }

            val context = binding.btnRedeem.context
            // 背景渐变样式
            val gradient = GradientDrawable().apply {
                // Enabled buttons get a left-to-right two-colour gradient; disabled ones get a
                // single flat fill through setColor.
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 14.dp<Float>()

                // For "ph", an enabled button always uses the purple pair, whatever the skin
                // style.
                when (ThemeManager.currentTheme()) {
                    "ph" -> {
                        if (binding.btnRedeem.isEnabled) {
                            colors = intArrayOf(
                                context.getColor(ColorIds.PURPLE_START),
                                context.getColor(ColorIds.PURPLE_END)
                            )
                        } else {
                            setColor("#F3F5FA".toColorInt())
                        }
                    }

                    else -> {
                        if (binding.btnRedeem.isEnabled) {
                            // Skin mapping: "Orange" and "Red" get the orange pair; "Purple",
                            // "Green", "Blue", "Dark" and any other value get the purple pair.
                            when (SystemSettingsManager.getSkinStyle()) {
                                "Purple" -> {
                                    colors = intArrayOf(
                                        context.getColor(ColorIds.PURPLE_START),
                                        context.getColor(ColorIds.PURPLE_END)
                                    )
                                }

                                "Orange" -> {
                                    colors = intArrayOf(
                                        context.getColor(ColorIds.ORANGE_START),
                                        context.getColor(ColorIds.ORANGE_END)
                                    )
                                }

                                "Green" -> {
                                    colors = intArrayOf(
                                        context.getColor(ColorIds.PURPLE_START),
                                        context.getColor(ColorIds.PURPLE_END)
                                    )
                                }

                                "Red" -> {
                                    colors = intArrayOf(
                                        context.getColor(ColorIds.ORANGE_START),
                                        context.getColor(ColorIds.ORANGE_END)
                                    )
                                }

                                "Blue" -> {
                                    colors = intArrayOf(
                                        context.getColor(ColorIds.PURPLE_START),
                                        context.getColor(ColorIds.PURPLE_END)
                                    )
                                }

                                "Dark" -> {
                                    colors = intArrayOf(
                                        context.getColor(ColorIds.PURPLE_START),
                                        context.getColor(ColorIds.PURPLE_END)
                                    )
                                }

                                else -> {
                                    colors = intArrayOf(
                                        context.getColor(ColorIds.PURPLE_START),
                                        context.getColor(ColorIds.PURPLE_END)
                                    )
                                }
                            }
                        } else {
                            // 禁用时背景
                            setColor("#F3F5FA".toColorInt())
                        }
                    }
                }
            }
            binding.btnRedeem.background = gradient

            // 文本样式
            val isPh = ThemeManager.currentTheme() == "ph"
            // Enabled text is white in both themes; the disabled colour comes from a resource name
            // for "ph" and a fixed value otherwise.
            if (isPh) {
                val typeface = ResourcesCompat.getFont(binding.tvRedeem.context, FontResources.DEFAULT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvRedeem.typeface = Typeface.create(
                        typeface, 590, false
                    )
                } else {
                    binding.tvRedeem.setTypeface(typeface, Typeface.BOLD)
                }
                if (binding.tvRedeem.isEnabled) {
                    binding.tvRedeem.setTextColor(
                        Color.WHITE
                    )
                } else {
                    ResourceUtils.setTextColorByName(binding.tvRedeem, "ph_tertiary_text_day")
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    binding.tvRedeem.typeface =
                        Typeface.create(binding.tvRedeem.typeface, 600, false)
                } else {
                    binding.tvRedeem.setTypeface(null, Typeface.BOLD)
                }
                if (binding.tvRedeem.isEnabled) {
                    binding.tvRedeem.setTextColor(Color.WHITE)
                } else {
                    binding.tvRedeem.setTextColor("#9DABC9".toColorInt())
                }
            }

            // Applied last so it holds for both themes; at density 2, 14dp is 28px.
            binding.tvRedeem.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())

        }
    }
}

/**
 * 按屏幕密度换算 dp，并转换为所需的数值类型；(0, 1) 之间的值取整时按 1 计算。
 */
private inline fun <reified T : Number> Number.dp(): T {
    // Multiplies by the screen density and casts to the reified type; a type other than Float,
    // Double, Int or Long throws IllegalStateException.
    val value = toFloat() * DensityUtils.getDensity()
    return when (T::class) {
        Float::class -> value as T
        Double::class -> value.toDouble() as T
        // Nonzero values that scale below one pixel are raised to 1: at density 1, 0.4dp gives 0.4
        // and becomes 1px instead of rounding to 0, while 0 and negatives are not raised.
        Int::class -> (if (value > 0f && value < 1f) 1f else value).roundToInt() as T
        Long::class -> (if (value > 0f && value < 1f) 1f else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * 按屏幕密度换算 dp (双精度)，并转换为所需的数值类型；(0, 1) 之间的值取整时按 1 计算。
 */
private inline fun <reified T : Number> Double.dp(): T {
    // Same conversion for Double receivers such as 0.8.dp<Int>(), done in double precision before
    // the cast.
    val value = this * DensityUtils.getDensity()
    return when (T::class) {
        Float::class -> value.toFloat() as T
        Double::class -> value as T
        // Same clamp as the Number version: 0.3 at density 1 becomes 1px, and 2.2 at density 2.75
        // rounds from 6.05 to 6px.
        Int::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToInt() as T
        Long::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
