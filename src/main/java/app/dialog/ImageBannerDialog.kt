/*
 * Shows a full-screen dialog with a close button and an image carousel built from a list of
 * ConfigOutput.ImageData. The caller passes the list through setImages before the view is created,
 * and onViewCreated reads it once in initView. Each entry becomes a BannerImageData model in the
 * carousel. A Glide listener loads each page's image, scales it to fit within 80% of the screen
 * width and 70% of its height, and sets it on the page itself. The close button calls onConfirm
 * and then dismisses the dialog; every dismissal, whatever its cause, then calls onDismissed.
 */
package app.dialog

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import base.BaseEditDialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.stx.xhb.androidx.entity.BaseBannerInfo
import com.fuzh.vnsx3.vnsxv3.databinding.DialogPopImageBinding
import delegate.ViewBindingProperty2
import delegate.getValue
import ext.loadImage as loadUrl
import ext.setHeight as setViewHeight
import ext.setMargins as setViewMargin
import ext.setSize as setViewSize
import ext.setSize as setViewWidth
import app.common.ClickTracker
import app.common.NavigationHelper
import app.common.openImageData
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import kotlin.math.roundToInt
import com.bumptech.glide.load.resource.gif.GifDrawable
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import app.res.ColorIds
import res.IdResources
import app.res.LayoutIds
import display.DensityUtils
import hx.BindingMode
import hx.FragmentBindingFactory

/**
 * Dialog fragment that owns the images list and the two callbacks, and builds the carousel from
 * them when its view is created.
 */
class ImageBannerDialog : BaseEditDialogFragment() {

    /**
     * The layout binding that supplies the root view returned from onCreateView, as well as
     * btnClose and xBanner.
     */
    private val binding: DialogPopImageBinding by ViewBindingProperty2 {
        FragmentBindingFactory.create(this, DialogPopImageBinding::class.java, null, false, BindingMode.INFLATE)
    }
    /**
     * Private copy of the caller's list. initView reads it only once, so changes made after
     * onViewCreated do not rebuild the carousel.
     */
    private var images             = mutableListOf<ConfigOutput.ImageData>()
    /**
     * Called by the close button before dismiss(), so it always runs ahead of onDismissed.
     */
    var onConfirm: () -> Unit = {}
    /**
     * Called from onDismiss, so it runs on every dismissal, including the one triggered by the
     * close button.
     */
    var onDismissed: () -> Unit = {}

    /**
     * Despite its name, this setter replaces onConfirm, the callback that the close button runs.
     */
    fun setCloseAction(action: () -> Unit) {
        onConfirm = action
    }

    /**
     * Replaces onDismissed, which runs after any dismissal.
     */
    fun setOnDismiss(action: () -> Unit) {
        onDismissed = action
    }

    /**
     * Clears the list and then copies the entries in, so calling it again replaces the previous
     * images instead of adding to them. It returns this so the call can be chained.
     */
    fun setImages(imageDataList: List<ConfigOutput.ImageData>) : ImageBannerDialog {
        images.clear()
        images.addAll(imageDataList)
        return this
    }

    ////////////////action////////////////
    private fun bindClickListeners() {
        // Records the click with ClickTracker, runs onConfirm, then dismisses. The dismissal leads
        // to onDismiss and so to onDismissed.
        binding.btnClose.setOnClickListener { v ->
            ClickTracker.track(v)
            onConfirm()
            dismiss()
        }
    }
    ////////////////lifecycle////////////////
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Window setup runs before the binding root is handed back as the content view.
        setupWindow()
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base class has handled the dismissal.
        onDismissed.invoke()
    }

    override fun onStart() {
        super.onStart()
        // Replaces the window background with the colour resource ColorIds.dialog_background.
        dialog?.window?.setBackgroundDrawableResource(ColorIds.dialog_background)
        // Makes the dialog window fill the whole screen rather than wrap its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // These two flags let the content lay out as if the status bar were hidden, so it can
        // extend beneath it.
        dialog?.window?.decorView?.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        )
        // Places the window within the whole screen area.
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
        , WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR)
    }

    /**
     * The view exists at this point, so the carousel and the click listener can be bound here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run here, after setImages has been called, because it reads images only
        // once.
        initView()
        bindClickListeners()
    }

    ////////////////功能方法////////////////
    // 按屏幕密度换算为像素，结果在 (0,1) 之间时取 1
    private fun dpToPx(value: Float): Int {
        // Example: at a density of 2.75, 32 dp gives 88.0, which rounds to 88 px. At a density of
        // 1, a value of 0.4 gives 0.4 px, which is raised to 1. A value of zero or below is only
        // rounded.
        val px = value * DensityUtils.getDensity()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    /**
     * A single try wraps every step, so an exception in any of them is printed and all later steps
     * are skipped. For example, a failure in the close-button setup leaves the carousel without
     * data.
     */
    private fun initView() {
        try {
            // The close icon comes from the URL that OnlineResourceManager builds for
            // ic_close.png. The button is then sized to 32x32 dp with a 24 dp top margin.
            binding.btnClose.loadUrl(OnlineResourceManager.staticImgUrl("ic_close", "png"))
            binding.btnClose.setViewSize(
                dpToPx(32f), dpToPx(32f),
            )
            binding.btnClose.setViewMargin(
                top = dpToPx(24f),
            )
            // With an empty list, no listener, loader or data is set on the carousel, and only the
            // close button is configured.
            if (images.isNotEmpty()) {
                // The position indexes images directly. This holds because modelList below is
                // built one model per image, in the same order.
                binding.xBanner.setOnItemClickListener { _, _, _, position ->
                    val imgData = images[position]
                    // The navigation helper receives a callback that dismisses this dialog.
                    context?.let {
                        NavigationHelper.openImageData(it, imgData) {
                            dismiss()
                        }
                    }
                }
                // The loader runs for each carousel page. It is registered before setBannerData
                // supplies the models, and each model is cast to BannerImageData.
                binding.xBanner.loadImage { _, model, view, position ->
                    try {
                        // Each page layout, item_banner_image, must contain an ImageView with the
                        // id iv_banner.
                        val imageView: ImageView = view.findViewById(IdResources.iv_banner)
                        // SIZE_ORIGINAL asks Glide to decode at the image's own size. The 12 px
                        // corner radius and the disk caching strategy apply to every page.
                        val requestOptions = RequestOptions()
                            .override(Target.SIZE_ORIGINAL)
                            .transform(RoundedCorners(12))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                        // The image address is the configured resource host joined directly to
                        // imageName1, with no separator added.
                        val url = AppConfigManager.appConfig.resServerHost + (model as BannerImageData).imageName1
                        // Screen sizes are read once for each page load and captured by the
                        // listener below.
                        val widthPixels = resources.displayMetrics.widthPixels
                        val heightPixels = resources.displayMetrics.heightPixels
                        Glide.with(this@ImageBannerDialog)
                            .load(url)
                            .listener(object : RequestListener<Drawable> {
                                // Returning false here leaves failure handling to Glide's normal
                                // target behaviour.
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }
                                // The listener sets the drawable on the page itself instead of
                                // leaving that to Glide, which is why it returns true at the end.
                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // The intrinsic sizes pass through dpToPx, so they are
                                    // multiplied by the density. Example at density 3 on a
                                    // 1080x2400 screen: a 300x200 image becomes 900x600. That
                                    // exceeds the 864 limit, so the scale is min(0.96, 2.8) =
                                    // 0.96, which gives 864x576.
                                    val originalWidth = dpToPx(resource.intrinsicWidth.toFloat())
                                    val originalHeight = dpToPx(resource.intrinsicHeight.toFloat())
                                    // These limits are also the size the carousel view is given in
                                    // both branches below, whatever scale the image ends up with.
                                    val widthScreen = widthPixels * 0.8
                                    val heightScreen = heightPixels * 0.7
                                    val widthRatio = (widthScreen / originalWidth).toFloat()
                                    val heightRatio = (heightScreen / originalHeight).toFloat()
                                    // A scale of 1 is used only when both sizes are under the
                                    // 80%/70% limits. Otherwise the smaller of the ratios to
                                    // those limits is used. Example at 1080x2400: the limits are
                                    // 864x1680. A 1000x500 image exceeds 864, so the ratio is
                                    // min(864/1000, 1680/500) = 0.864, giving 864x432.
                                    val scaleRatio = if (originalWidth < widthScreen && originalHeight < heightScreen) 1f else minOf(widthRatio, heightRatio)
                                    // Animated GIFs skip bitmap scaling so that their frames are
                                    // kept.
                                    val isAnimated = resource is GifDrawable
                                    // The conversion to Int truncates, so 863.9 becomes 863.
                                    val scaledWidth = (originalWidth * scaleRatio).toInt()
                                    val scaledHeight = (originalHeight * scaleRatio).toInt()
                                    Log.d("aaaaaa", "position = "+position)
                                    Log.d("aaaaaa", "originalWidth = "+originalWidth)
                                    Log.d("aaaaaa", "originalHeight = "+originalHeight)
                                    Log.d("aaaaaa", "*********")
                                    Log.d("aaaaaa", "widthScreen = "+widthScreen)
                                    Log.d("aaaaaa", "heightScreen = "+heightScreen)
                                    Log.d("aaaaaa", "scaleRatio = "+scaleRatio)
                                    Log.d("aaaaaa", "*********")
                                    Log.d("aaaaaa", "scaledWidth = "+scaledWidth)
                                    Log.d("aaaaaa", "scaledHeight = "+scaledHeight)
                                    Log.d("aaaaaa", "url = "+url)
                                    Log.d("aaaaaa", "-----------------------------")
                                    // For an animation, the carousel is sized to the screen limits
                                    // and the drawable is set unscaled and started.
                                    if (isAnimated) {
                                        resource.let { animatedDrawable ->
                                            binding.xBanner.setViewWidth(
                                                widthScreen.toInt(),
                                            )
                                            binding.xBanner.setViewHeight(
                                                heightScreen.toInt()
                                            )
                                            imageView.setImageDrawable(animatedDrawable)
                                            // 如果是动画，启动动画
                                            animatedDrawable.start()
                                        }
                                    }
                                    else {
                                        // A resource that is neither GifDrawable nor BitmapDrawable leaves
                                        // newDrawable null, which clears the image view.
                                        val newDrawable = (resource as? BitmapDrawable)?.let {
                                            // Makes a bitmap at the scaled size without filtering.
                                            // The image view then shows this bitmap rather than
                                            // Glide's original one.
                                            val scaledBitmap = Bitmap.createScaledBitmap(it.bitmap, scaledWidth, scaledHeight, false)
                                            BitmapDrawable(resources, scaledBitmap)
                                        }
                                        binding.xBanner.setViewWidth(
                                            widthScreen.toInt(),
                                        )
                                        binding.xBanner.setViewHeight(
                                            heightScreen.toInt()
                                        )
                                        imageView.setImageDrawable(newDrawable)
                                    }
                                    // Telling Glide that the resource has been handled stops it
                                    // from setting the unscaled drawable on the image view.
                                    return true
                                }
                            })
                            .apply(requestOptions)
                            .into(imageView)
                    } catch (e: Exception) {
                        // A failure while setting up one page is printed and does not stop the
                        // other pages.
                        e.printStackTrace()
                    }
                }
                // Only imageName1 and imageLink are copied into each model. All other
                // BannerImageData fields stay null.
                val modelList = ArrayList<BannerImageData>()
                for (i in 0 until images.size) {
                    val image = BannerImageData()
                    image.imageName1 = images[i].imageName1
                    image.imageLink = images[i].imageLink
                    modelList.add(image)
                }
                // 设置Banner轮播开关
                if (modelList.size == 1) {
                    // A single image turns off both manual looping and autoplay. Two or more turn
                    // both on.
                    binding.xBanner.setHandLoop(false)
                    binding.xBanner.setAutoPlayAble(false)
                }
                else {
                    binding.xBanner.setHandLoop(true)
                    binding.xBanner.setAutoPlayAble(true) //自动轮播开关
                }

                // Hands the models and the page layout to the carousel. The loader above fills
                // each page as it is created.
                binding.xBanner.setBannerData(
                    LayoutIds.item_banner_image, modelList
                )
            }
        } catch (e: Exception) {
            // Exceptions are printed and swallowed, so the dialog still shows with whatever setup
            // finished before the failure.
            e.printStackTrace()
        }
    }
    ////////////////inner class////////////////
    class BannerImageData(
        var imgUrl: String? = null,
        var imageType: Int? = null,        //图片类型
        var imageSort: Double? = null,     //图片顺序
        var imageName1: String? = null,       //图片＃1
        var imageText1: String? = null,       //图片文字＃1
        var imageName2: String? = null,       //图片＃2
        var imageText2: String? = null,       //图片文字＃2
        var imageLink: String? = null,        //图片跳转链接
        var imageStatus: Int? = null,      //运行状态
        var imageId: Int? = null,
        var inviteCodes: String? = null,      //邀请码
        var superIds: String? = null,         //上级ID
        var activityId: String? = null,
        var jumpLink: String? = null,
    ) : BaseBannerInfo {
        /**
         * Always returns an empty title.
         */
        override fun getXBannerTitle(): String {
            return ""
        }

        /**
         * Kotlin's toString on a null String gives the text "null", so a model without imageName1
         * reports that as its URL.
         */
        override fun getXBannerUrl(): String {
            return imageName1.toString()
        }

        override fun hashCode(): Int {
            // Kotlin's hashCode on a null value gives 0. All 14 fields are combined with the
            // factor 31, in the same order that equals compares them.
            var result = imgUrl.hashCode()
            result = 31 * result + imageType.hashCode()
            result = 31 * result + imageSort.hashCode()
            result = 31 * result + imageName1.hashCode()
            result = 31 * result + imageText1.hashCode()
            result = 31 * result + imageName2.hashCode()
            result = 31 * result + imageText2.hashCode()
            result = 31 * result + imageLink.hashCode()
            result = 31 * result + imageStatus.hashCode()
            result = 31 * result + imageId.hashCode()
            result = 31 * result + inviteCodes.hashCode()
            result = 31 * result + superIds.hashCode()
            result = 31 * result + activityId.hashCode()
            result = 31 * result + jumpLink.hashCode()
            return result
        }

        /**
         * Two models are equal only if all 14 fields match. Any other type is never equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BannerImageData) return false

            if (this.imgUrl              != other.imgUrl) return false
            if (this.imageType           != other.imageType) return false
            if (this.imageSort           != other.imageSort) return false
            if (this.imageName1         != other.imageName1) return false
            if (this.imageText1         != other.imageText1) return false
            if (this.imageName2         != other.imageName2) return false
            if (this.imageText2         != other.imageText2) return false
            if (this.imageLink           != other.imageLink) return false
            if (this.imageStatus         != other.imageStatus) return false
            if (this.imageId             != other.imageId) return false
            if (this.inviteCodes         != other.inviteCodes) return false
            if (this.superIds            != other.superIds) return false
            if (this.activityId          != other.activityId) return false
            if (this.jumpLink          != other.jumpLink) return false
            return true
        }

        /**
         * The text is labelled ImageData, and imageId is printed under the name id.
         */
        override fun toString(): String {
            return "ImageData(" +
                    "imgUrl=$imgUrl, " +
                    "imageType=$imageType, " +
                    "imageSort=$imageSort, " +
                    "imageName1=$imageName1, " +
                    "imageText1=$imageText1, " +
                    "imageName2=$imageName2, " +
                    "imageText2=$imageText2, " +
                    "imageLink=$imageLink, " +
                    "imageStatus=$imageStatus, " +
                    "id=$imageId, " +
                    "inviteCodes=$inviteCodes, " +
                    "superIds=$superIds, " +
                    "activityId=$activityId, " +
                    "jumpLink=$jumpLink)"
        }
    }
}
