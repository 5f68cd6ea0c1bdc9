/*
 * Shows a scrolling row of recommendation tiles, each a fixed-size RelativeLayout with a centered
 * image and a single-line caption at the bottom. setData stores the sizing and style values, stops
 * and releases any running sprite animators, clears the container and builds one tile per entry,
 * plus a coming-soon tile when the list has exactly three entries. A tile whose entry has no
 * static image name loads a sprite-sheet bitmap through Glide and animates it. Its animator joins
 * items only once that bitmap arrives, so later setData or recycleItems calls stop only those
 * animators. recycleItems and setTextColor find each tile's image and caption through the shared
 * id constants.
 */
package lanbezo.zywx.wbpalmstar.uex11818.view.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.fuzh.vnsx3.vnsxv3.databinding.LayoutMainRecommendBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput

import ss.ButtonAnimator
import effects.clearImage

import com.bumptech.glide.request.transition.Transition

import wm.BetResultResources
import res.IdResources
import wm.StringRes

import sprite.SpriteAnimator

import ext.loadImage
import extensions.setTextColorByName

class MainRecommendLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RelativeLayout(context, attrs, defStyle) {

    /**
     * Sizing and style values copied in by setData and read by addImageView and addComingSoonView,
     * so setData must assign them before any tile is built. Sizes go straight into LayoutParams
     * and textSize is applied as COMPLEX_UNIT_PX, so all of them are raw pixels.
     */
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0
    private var imageHeight: Int = 0
    private var itemPadding: Int = 0
    private var textSize: Float = 0f
    private var textColorPath: String = ""
    private var frameWidth: Int = 0
    private var frameHeight: Int = 0
    private var duration: Int = 0
    private var isDesign = false
    private var projectType: String = ""

    val binding = LayoutMainRecommendBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Holds only animators whose bitmap has loaded. onResourceReady fills it asynchronously, and
     * setData and recycleItems empty it after calling stop and release on each entry.
     */
    private val items = mutableListOf<SpriteAnimator>()

    /**
     * Called with the tapped tile's data right after ButtonAnimator.animateClick. The coming-soon
     * tile gets no click listener, so it never triggers this.
     */
    var onClick: (data: ConfigOutput.ImageData) -> Unit = {}

    fun resetScroll() {
        binding.scrollView.scrollTo(0, 0)
    }

    fun setData(
        itemWidth: Int,
        itemHeight: Int,
        imageHeight: Int,
        itemPadding: Int,
        textSize: Float,
        textColorPath: String,
        frameWidth: Int,
        frameHeight: Int,
        isDesign: Boolean,
        duration: Int,
        list: List<ConfigOutput.ImageData>,
        projectType: String,
    ) {
        this.itemWidth = itemWidth
        this.itemHeight = itemHeight
        this.itemPadding = itemPadding
        this.imageHeight = imageHeight
        this.textSize = textSize
        this.textColorPath = textColorPath
        this.frameWidth = frameWidth
        this.frameHeight = frameHeight
        this.duration = duration
        this.isDesign = isDesign
        this.projectType = projectType
        val container = binding.container
        // The previous tiles' animations are stopped and released before their views are removed
        // and new tiles are built.
        for (item in items) {
            item.stop()
            item.release()
        }
        items.clear()
        if (container.childCount > 0) {
            container.removeAllViews()
        }
        for (extra in list) {
            addImageView(container, extra)
        }
        // Exactly three items get an extra coming-soon item
        if (list.size == 3) {
            addComingSoonView(container)
        }
    }

    fun recycleItems() {
        val container = binding.container
        // With no children this returns before the animator loop as well.
        if (container.childCount == 0) return
        for (i in 0 until container.childCount) {
            // Every tile, the coming-soon one included, is a RelativeLayout with the rootView id
            // that holds an ImageView with the imageView id, so this lookup finds exactly one
            // image per child.
            val imageView = binding.container.getChildAt(i).findViewById<RelativeLayout>(IdResources.rootView)
                .findViewById<ImageView>(IdResources.imageView)
            imageView.clearImage()
        }

        for (item in items) {
            item.stop()
            item.release()
        }
        items.clear()
    }

    /**
     * Recolors the existing captions in place but leaves the textColorPath field unchanged, so
     * tiles built by a later setData use the color passed to that call.
     */
    fun setTextColor(textColorPath: String) {
        val container = binding.container
        if (container.childCount == 0) return
        for (i in 0 until container.childCount) {
            val textView = container.getChildAt(i).findViewById<RelativeLayout>(IdResources.rootView)
                .findViewById<TextView>(IdResources.textView)
            textView.setTextColorByName(textColorPath)
        }
    }

    private fun addImageView(container: LinearLayout, extra: ConfigOutput.ImageData) {
        // The frame height falls back to imageHeight when frameHeight is 0. An animator is created
        // for every regular tile, but it is kept and started only if the animated load succeeds.
        val glideAnimator = SpriteAnimator(
            context = container.context,
            frameWidth = frameWidth.toFloat(),
            frameHeight = if (frameHeight == 0) imageHeight.toFloat() else frameHeight.toFloat(),
            duration = duration.toLong(),
            isDesign = isDesign,
        )
        val itemView = RelativeLayout(container.context).apply {
            id = IdResources.rootView
            layoutParams = LinearLayout.LayoutParams(itemWidth, itemHeight).apply {
                leftMargin = itemPadding
                rightMargin = itemPadding
            }
        }
        ImageView(itemView.context).apply {
            id = IdResources.imageView
            // A non-empty imageName1 means a static image on the resource host. Otherwise the
            // sprite sheet is fetched from a path built from projectType and the entry's activity
            // type.
            if (extra.imageName1?.isNotEmpty() == true) {
                loadImage(
                    AppConfigManager.appConfig.resServerHost + extra.imageName1,
                    BetResultResources.placeholder,
                    BetResultResources.placeholder,
                )
            } else {
                Glide.with(this).asBitmap().load(
                    OnlineResourceManager.staticMainRecommendUrl(
                        "animate/$projectType/${PromotionManager.getMainRecommendActivityType(extra)}",
                        "v3",
                    )
                ).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Build the frame animation from the loaded bitmap
                        glideAnimator.setBitmap(resource)
                        val animationDrawable = glideAnimator.createAnimationDrawable()
                        glideAnimator.setAnimationDrawable(animationDrawable)
                        background = animationDrawable
                        // The animator is added here rather than at creation, so only animators
                        // that have a bitmap are stopped and released later.
                        items.add(glideAnimator)
                        glideAnimator.start()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                    // If the sprite sheet fails to load, the tile falls back to the static image
                    // URL, using the same placeholder while loading and on error.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        this@apply.loadImage(
                            AppConfigManager.appConfig.resServerHost + extra.imageName1,
                            BetResultResources.placeholder,
                            BetResultResources.placeholder,
                        )
                    }
                })
            }
            // The width keeps the sprite frame's aspect ratio at imageHeight. For example, a
            // 200x100 frame with imageHeight 80 gives a ratio of 2.0 and a width of 160. When
            // frameHeight is 0 the width wraps its content, so no division by zero occurs.
            val width = if (frameHeight == 0) ViewGroup.LayoutParams.WRAP_CONTENT else {
                val ratio = frameWidth.toFloat() / frameHeight.toFloat()
                (imageHeight * ratio).toInt()
            }
            layoutParams = RelativeLayout.LayoutParams(width, imageHeight).apply {
                addRule(CENTER_HORIZONTAL)
            }
        }.also { itemView.addView(it) }

        TextView(itemView.context).apply {
            id = IdResources.textView
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            PromotionManager.setMainRecommendText(this, extra)
            // The size is applied in pixels, not sp, so it is not scaled by the user's font
            // setting.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@MainRecommendLayout.textSize)
            setTextColorByName(textColorPath)
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                addRule(ALIGN_PARENT_BOTTOM)
                addRule(CENTER_HORIZONTAL)
            }
        }.also { itemView.addView(it) }

        itemView.setOnClickListener {
            ButtonAnimator.animateClick(it)
            onClick(extra)
        }

        container.addView(itemView)
    }

    /**
     * Builds the same tile shape as addImageView, but with a static image and a localized
     * coming-soon caption. It has no animator and no click listener.
     */
    private fun addComingSoonView(container: LinearLayout) {
        val itemView = RelativeLayout(container.context).apply {
            id = IdResources.rootView
            layoutParams = LinearLayout.LayoutParams(itemWidth, itemHeight).apply {
                leftMargin = itemPadding
                rightMargin = itemPadding
            }
        }

        ImageView(itemView.context).apply {
            id = IdResources.imageView
            loadImage(
                OnlineResourceManager.staticMainRecommendUrl("animate/$projectType/coming_soon", "v3"),
            )
            // Uses the same aspect-ratio width rule as the regular tiles so this extra tile's
            // image matches their size.
            val width = if (frameHeight == 0) ViewGroup.LayoutParams.WRAP_CONTENT else {
                val ratio = frameWidth.toFloat() / frameHeight.toFloat()
                (imageHeight * ratio).toInt()
            }
            layoutParams = RelativeLayout.LayoutParams(width, imageHeight).apply {
                addRule(CENTER_HORIZONTAL)
            }
        }.also { itemView.addView(it) }

        TextView(itemView.context).apply {
            id = IdResources.textView
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setText(this.context.getString(StringRes.comingSoon))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@MainRecommendLayout.textSize)
            setTextColorByName(textColorPath)
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                addRule(ALIGN_PARENT_BOTTOM)
                addRule(CENTER_HORIZONTAL)
            }
        }.also { itemView.addView(it) }

        container.addView(itemView)
    }
}
