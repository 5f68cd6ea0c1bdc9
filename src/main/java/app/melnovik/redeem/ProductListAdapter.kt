/*
 * Shows redeemable products as fixed-size cards in a RecyclerView list. Each view holder applies
 * layout sizes, margins, fonts and colours once, when it is created, and these depend on whether
 * the current theme is "ph". bind then fills the card from one Product: a FUND gets a static
 * background image and a currency value, an ITEM loads its own image, and both show discount,
 * stock and sold-out state. The adapter's items list and onItemClick are shared with every holder,
 * and updateItems replaces the list and redraws all rows.
 */
package app.melnovik.redeem

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.appearance.ThemeManager
import app.common.formatNumber

import app.databinding.ProductItemBinding

import display.DensityUtils

import app.font.FontLoader

import image.ImageRequestOptions

import res.AppDrawables
import res.FontResources
import res.StringResources

import ext.getColorByName
import ext.loadImage
import ext.setMargins
import ext.setSize
import extensions.setTextColorByName
import ext.updateSize

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Product
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductType
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

// dp 转像素；取整时 0 到 1 之间的值至少为 1 像素
private inline fun <reified T : Number> Number.dp(): T {
    // The pixel value is the dp value times the screen density, so 16 dp at density 2.75 gives
    // 44.0.
    val px = toFloat() * DensityUtils.density()
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // Integer results clamp any positive value below one pixel up to 1, so 0.3 dp at density 2
        // (0.6 px) becomes 1; zero and negative values round normally, and 1 dp at density 1.5
        // rounds 1.5 up to 2.
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * 商品列表适配器
 */
class ProductListAdapter : RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>() {

    /**
     * Backing list read by onBindViewHolder and getItemCount; it is public and mutable, but only
     * updateItems also notifies the adapter, so any other change must be followed by a notify
     * call.
     */
    val items = mutableListOf<Product>()

    // 商品点击回调
    var onItemClick: (Product) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        // The parent is passed so the root's layout params are resolved against it; attachToParent
        // is false because RecyclerView attaches holder views itself.
        val binding = ProductItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ProductViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        // position must be a valid index into items, which holds as long as items only changes
        // together with a notify call.
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * 更新商品列表数据
     */
    fun updateItems(data: List<Product>) {
        // Clears the list and refills it with a copy of data's elements, then redraws every row
        // because no finer change event is sent.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 商品列表项 ViewHolder
     * @param binding 列表项视图绑定
     */
    inner class ProductViewHolder(val binding: ProductItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs once per holder, so the sizes, fonts and theme colours set here are fixed for the
         * holder's lifetime; a theme change only reaches holders created after it.
         */
        init {
            binding.root.apply {
                // Every card is 180 by 240 dp, whatever the product.
                setSize(180.dp<Int>(), 240.dp<Int>())
            }

            binding.ivProductPicture.apply {
                setSize(146.dp<Int>(), 146.dp<Int>())
                setMargins(top = 8.dp<Int>())
            }

            binding.tvName.apply {
                setMargins(top = 4.dp<Int>())
                // The "ph" theme uses appearance-suffixed colour names and the primary font; other
                // themes use a fixed colour name and keep the layout's typeface.
                if (ThemeManager.currentTheme() == "ph") {
                    setTextColorByName(addAppearanceSuffix("ph_primary_text"))
                    typeface = FontLoader.load(context, FontResources.primary)
                } else {
                    setTextColorByName("points_mall_primary_text_color")
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
            }

            val ivPointIcon = binding.ivPointIcon
            ivPointIcon.apply {
                setSize(16.dp<Int>(), 16.dp<Int>())
                setMargins(top = 4.dp<Int>())
                // The point icon is the same for all products, so it is loaded once here and not
                // in bind.
                loadImage(OnlineResourceManager.staticMelnoVik("ic_point"))
            }

            binding.tvPoints.apply {
                if (ThemeManager.currentTheme() == "ph") {
                    setTextColorByName(addAppearanceSuffix("points_mall_all_points_color"))
                    val font = FontLoader.load(context, FontResources.primary)
                    // API 28 起可按字重创建字体，之前用粗体代替
                    if (Build.VERSION.SDK_INT >= 28) {
                        // The "ph" theme builds on the loaded primary font; the non-"ph" branch
                        // below builds on the view's current typeface, with a different weight.
                        typeface = Typeface.create(font, 590, false)
                    } else {
                        setTypeface(font, Typeface.BOLD)
                    }
                } else {
                    setTextColorByName("points_mall_point_blue_color")
                    if (Build.VERSION.SDK_INT >= 28) {
                        typeface = Typeface.create(typeface, 600, false)
                    } else {
                        setTypeface(typeface, Typeface.BOLD)
                    }
                }
                setMargins(start = 4.dp<Int>())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
            }

            binding.tvOriginalPoints.apply {
                if (ThemeManager.currentTheme() == "ph") {
                    setTextColorByName(addAppearanceSuffix("ph_secondary_text"))
                    typeface = FontLoader.load(context, FontResources.primary)
                } else {
                    setTextColorByName("points_mall_secondary_text_color")
                }
                setMargins(start = 4.dp<Int>())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dp<Float>())
            }

            binding.tvStock.apply {
                if (ThemeManager.currentTheme() == "ph") {
                    setTextColorByName(addAppearanceSuffix("ph_secondary_text"))
                    typeface = FontLoader.load(context, FontResources.primary)
                } else {
                    setTextColorByName("points_mall_secondary_text_color")
                }
                setMargins(top = 4.dp<Int>(), bottom = 12.dp<Int>())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
            }

            binding.ivDiscountIcon.apply {
                setSize(53.dp<Int>(), 53.dp<Int>())
                // Like the point icon, the discount badge image is shared by all items; bind only
                // toggles its group's visibility.
                loadImage(OnlineResourceManager.staticMelnoVik("ic_discount"))
            }

            binding.tvDiscountPercentage.setMargins(top = 6.dp<Int>())

            binding.tvFundValue.apply {
                if (ThemeManager.currentTheme() == "ph") {
                    val font = FontLoader.load(context, FontResources.primary)
                    if (Build.VERSION.SDK_INT >= 28) {
                        typeface = Typeface.create(font, 590, false)
                    } else {
                        setTypeface(font, Typeface.BOLD)
                    }
                } else if (Build.VERSION.SDK_INT >= 28) {
                    typeface = Typeface.create(typeface, 600, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
                // Only the width is changed, and the height stays as the layout defines it.
                updateSize(width = 126.dp<Int>())
                setMargins(bottom = 15.dp<Int>())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
            }

            binding.viewOverlay.apply {
                updateSize(height = 24.dp<Int>())
                // Rounded rectangle drawn behind the overlay area, with a 30 dp corner radius.
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 30.dp<Float>()
                    setColor(Color.parseColor("#66000000"))
                }
            }

            binding.tvTag.apply {
                if (ThemeManager.currentTheme() == "ph") {
                    val font = FontLoader.load(context, FontResources.primary)
                    if (Build.VERSION.SDK_INT >= 28) {
                        typeface = Typeface.create(font, 590, false)
                    } else {
                        setTypeface(font, Typeface.BOLD)
                    }
                } else if (Build.VERSION.SDK_INT >= 28) {
                    typeface = Typeface.create(typeface, 600, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
                // Horizontal padding only, so the tag's height comes from the layout.
                setPadding(12.dp<Int>(), 0, 12.dp<Int>(), 0)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
            }
        }

        /**
         * 绑定商品数据
         * @param product 商品实体
         */
        fun bind(product: Product) {
            // A null stock counts as 0, so the product is treated as sold out; sold-out items are
            // later drawn at 60% opacity.
            val inStock = (product.stock ?: 0) > 0
            val previewAlpha = if (inStock) 1.0f else 0.6f

            // 基础信息
            binding.apply {
                tvName.text = product.name
                // Points are shown without thousands grouping, so 12000 appears as "12000".
                tvPoints.text = product.realPoints.formatNumber(grouping = false)
            }

            // 根据商品类型填充不同风格UI
            when (product.productType) {
                // 基金类商品
                ProductType.FUND -> {
                    // 卡片背景
                    binding.vFundCard.apply {
                        setMargins(top = 2.dp<Int>())
                        background = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            // At night in the "ph" theme the card is filled with the skin colour
                            // named by the suffixed key, and a missing colour falls back to 0, a
                            // transparent fill; in every other case it gets a 1 dp stroke and no
                            // fill.
                            if (
                                ThemeManager.currentTheme() == "ph" &&
                                ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT
                            ) {
                                val color = binding.root.context.getColorByName(
                                    addSkinColorSuffix(addAppearanceSuffix("ph_blue_game_card_bg"))
                                )
                                setColor(color ?: 0)
                            } else {
                                setStroke(1.dp<Int>(), Color.parseColor("#EBEBEB"))
                            }
                            cornerRadius = 12.dp<Float>()
                        }
                    }

                    if (
                        ThemeManager.currentTheme() == "ph" &&
                        ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT
                    ) {
                        // Holders are recycled, so the background image is hidden or shown
                        // explicitly on every bind rather than left as the last product set it.
                        binding.ivFundBackground.visibility = View.GONE
                    } else {
                        binding.ivFundBackground.apply {
                            visibility = View.VISIBLE
                            loadImage(
                                OnlineResourceManager.staticMelnoVik("ic_reward_background"),
                                options = ImageRequestOptions(10.dp<Int>())
                            )
                        }
                    }

                    // 商品图片背景
                    binding.ivProductPicture.apply {
                        // Fund products show a shared static image in the picture slot instead of
                        // any image of their own.
                        loadImage(
                            OnlineResourceManager.staticMelnoVik("ic_point_background"),
                            options = ImageRequestOptions(4.dp<Int>())
                        )
                    }

                    binding.tvFundValue.apply {
                        visibility = View.VISIBLE
                        // Currency sign, a space, then the ungrouped price, for example a sign
                        // followed by " 500".
                        text = "${AppConfigManager.currencySign} ${product.price.formatNumber(grouping = false)}"
                    }
                }

                // 普通商品
                ProductType.ITEM -> {
                    // Hides the fund-only views, which a recycled holder may still show from an
                    // earlier FUND product.
                    binding.ivFundBackground.visibility = View.GONE

                    binding.vFundCard.apply {
                        setMargins(top = 2.dp<Int>())
                        background = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            if (
                                ThemeManager.currentTheme() == "ph" &&
                                ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT
                            ) {
                                val color = binding.root.context.getColorByName(
                                    addSkinColorSuffix(addAppearanceSuffix("ph_blue_game_card_bg"))
                                )
                                setColor(color ?: 0)
                            } else {
                                setStroke(1.dp<Int>(), Color.parseColor("#EBEBEB"))
                            }
                            cornerRadius = 12.dp<Float>()
                        }
                    }

                    binding.tvFundValue.visibility = View.GONE

                    // 商品图片
                    val path = product.imgList?.find { it.path.isNotEmpty() }?.path.orEmpty()
                    // The URL is the resource host followed by the first non-empty image path;
                    // with no such path it is the host alone, and productPlaceholder is passed for
                    // both drawable arguments.
                    binding.ivProductPicture.apply {
                        loadImage(
                            AppConfigManager.appConfig.resServerHost + path,
                            AppDrawables.productPlaceholder,
                            AppDrawables.productPlaceholder,
                            ImageRequestOptions(4.dp<Int>())
                        )
                    }
                }

                else -> {}
            }

            // The discount is truncated by toInt, so 15.9 shows "-15%", and a null discount shows
            // "-0%".
            if (product.isOnSale()) {
                binding.groupDiscountTag.visibility = View.VISIBLE
                binding.tvDiscountPercentage.text = "-${product.discount?.toInt() ?: 0}%"

                val points = product.points
                // The original price is shown only when points is positive, and it is struck
                // through across its whole length.
                if (points != null && points.toDouble() > 0.0) {
                    val originalPoints = points.formatNumber(grouping = false)

                    val spannableString = SpannableString(originalPoints)
                    spannableString.setSpan(
                        StrikethroughSpan(),
                        0,
                        spannableString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    binding.tvOriginalPoints.text = spannableString
                } else {
                    // Cleared so a recycled holder does not keep a struck-through price from an
                    // earlier product.
                    binding.tvOriginalPoints.text = ""
                }
            } else {
                binding.groupDiscountTag.visibility = View.GONE
                binding.tvOriginalPoints.text = ""
            }
            // The stock number is formatted without grouping and placed into the stockFormat
            // string resource.
            binding.tvStock.text = binding.root.context.getString(
                StringResources.stockFormat,
                product.stock.formatNumber(grouping = false)
            )

            // 无库存点击禁用
            binding.root.isEnabled = inStock
            // The sold-out group is shown exactly when stock is 0 or null.
            binding.groupSoldOut.visibility = if (inStock) View.GONE else View.VISIBLE

            // 文字/图标置灰
            binding.apply {
                // Only these four views are dimmed; the product picture, stock text and fund value
                // keep full opacity.
                tvName.alpha = previewAlpha
                ivPointIcon.alpha = previewAlpha
                tvPoints.alpha = previewAlpha
                tvOriginalPoints.alpha = previewAlpha
            }

            // The listener is replaced on every bind and captures this product, so a recycled
            // holder reports the product it shows now.
            binding.root.setOnClickListener { onItemClick(product) }
        }
    }
}
