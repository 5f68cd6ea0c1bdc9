/*
 * A bottom-anchored dialog shows a promotion link, the text passed with it and a QR code that
 * encodes the link. It also lets the user copy the link and save a picture of the QR card. Its
 * three inputs live in the fragment arguments and are read back through getters. onViewCreated
 * runs applyStyles and then bindContent on the binding. The save button captures qrcodeCardLayout
 * into qrBitmap. On API 30 and up it writes through MediaStore; otherwise it checks permission and
 * then posts a file write to the main looper, which ends in a media scan.
 */
package promotion

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.setPadding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import app.R
import app.appearance.ThemeManager
import delegate.ViewBindingProperty2
import delegate.getValue
import hx.BindingMode
import hx.FragmentBindingFactory
import app.common.ToastUtils
import common.gone
import common.visible
import app.storage.ImageSaveHelper
import display.DensityUtils
import ext.setHeight
import ext.setSize
import extensions.updateWidth as setLayoutWidth
import ext.setMargins
import ext.updateMargins

import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder

import com.fuzh.vnsx3.vnsxv3.databinding.DialogInviteFriendBinding

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Hashtable
import java.util.Locale

import kotlin.math.roundToInt

import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl

/**
 * 邀請好友 對話框
 */
class InviteFriendDialog() : DialogFragment() {

    /** What it shows travels in the arguments, so the system can build the dialog again (rotation, restore). */
    constructor(isAgent: Boolean = false, promoteAppSortStr: String, promotionLink: String) : this() {
        // The keys here must match the ones read by the three getters below, or those getters fall
        // back to false or "".
        arguments = bundleOf("isAgent" to isAgent, "promoteAppSortStr" to promoteAppSortStr, "promotionLink" to promotionLink)
    }

    /**
     * requireArguments throws IllegalStateException if the no-arg constructor was used and no
     * arguments were ever set.
     */
    private val isAgent: Boolean get() = requireArguments().getBoolean("isAgent")
    /**
     * A missing string becomes "" through orEmpty, so the content view, link text and QR encoder
     * never receive null.
     */
    private val promoteAppSortStr: String get() = requireArguments().getString("promoteAppSortStr").orEmpty()
    private val promotionLink: String get() = requireArguments().getString("promotionLink").orEmpty()

    init {
        // Called in init so the style is in place before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.InviteFriendDialogStyle)
    }

    /**
     * onCreateView returns this binding's root, and every UI method below reads through it.
     */
    val binding: DialogInviteFriendBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(this, DialogInviteFriendBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /**
     * Only the save button sets this, from a capture of qrcodeCardLayout, not from generateQrCode.
     * runSaveOnMainThread reads it later, so it holds the latest capture.
     */
    private var qrBitmap: Bitmap? = null /* QR code Bitmap */

    /**
     * Both permissions are requested together, although checkStoragePermission tests only the read
     * permission.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Passed to requestPermissions on the host activity, so the grant result goes to that
     * activity, not to this dialog.
     */
    private val permissionRequestCode = 1

    /**
     * dp 轉 px，介於 0 與 1 px 之間的值取 1 px
     */
    private val Number.dp: Int
        get() {
            // Values above 0 and below 1 px are forced to 1 instead of rounding to 0. At density
            // 3, 0.1 dp gives 0.3 px and becomes 1, while 186 dp gives 558. Zero and negative
            // values pass through unchanged.
            val px = toFloat() * DensityUtils.getDensity()
            return (if (px > 0f && px < 1f) 1f else px).roundToInt()
        }


    /**
     * 產生 QR Code
     */
    fun generateQrCode(text: String) {
        try {
            // 建立 QR code 內容
            val hintMap = Hashtable<EncodeHintType, Any>()
            // Sets the quiet border around the code to one module, keeping the code large inside
            // the fixed bitmap size.
            hintMap[EncodeHintType.MARGIN] = 1

            val qrCodeWriter = BarcodeEncoder()
            val format = BarcodeFormat.QR_CODE

            // Renders a square bitmap of 186.dp on each side, the same size the non-"ph" theme
            // later gives qrcodeCardLayout.
            val bitmap = qrCodeWriter.encodeBitmap(
                text, // 二維碼中包含的文本信息內容
                format, // 設定二維碼的格式
                186.dp, // 寬
                186.dp, // 高
                hintMap // 設定
            )

            // 顯示在 ImageView 上
            binding.ivQRCode.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            // On encoding failure the image view keeps whatever it showed before; nothing is
            // reported to the user.
            e.printStackTrace()
        }
    }

    /**
     * Runs after applyStyles in onViewCreated. The link feeds the content view, the visible text
     * and the QR code, so all three show the same string.
     */
    fun DialogInviteFriendBinding.bindContent() {
        // 邀請碼內文
        promoteContentView.setContent(
            promoteAppSortStr,
            promotionLink,
            true,
        )
        tvPromotionLink.text = promotionLink
        generateQrCode(promotionLink)
    }

    fun DialogInviteFriendBinding.applyStyles() {
        // The dimensions in this method are set in code through the dp extension above, so they
        // scale with the device density.
        tvTitle.updateMargins(top = 14.dp)

        // 關閉 按鈕
        ivClose.setSize(46.dp, 46.dp)
        ivClose.setPadding(13.dp)
        ivClose.setOnClickListener { dismiss() }

        // 邀請碼 與 分享 按鈕
        with(tvPromotionLink) {
            setMargins(12.dp, 20.dp, 12.dp, 20.dp)

            setPadding(12.dp, 12.dp, 30.dp, 12.dp)
        }

        ivCopy.setSize(24.dp, 24.dp)
        ivCopy.updateMargins(right = 6.dp)
        ivCopy.setPadding(6.dp)
        promoteContentView.setPadding(12.dp, 0, 12.dp, 0)
        promoteContentView.updateMargins(top = 20.dp)
        promoteContentView.setHeight(96.dp)

        // Fetched once when styling runs. If the context is null, both copy taps still show their
        // toast but copy nothing.
        val clipboard: ClipboardManager? =
            getContext()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

        //邀請碼複製
        ivCopy.setOnClickListener { view ->
            val clip: ClipData = ClipData.newPlainText(null, binding.tvPromotionLink.text)
            // Both listeners copy the current text of tvPromotionLink and differ only in which
            // toast they show.
            clipboard?.setPrimaryClip(clip)
            ToastUtils.show(view.context, view.context.getString(R.string.InviteCodeDialog_text_copied))
        }

        //分享碼複製
        tvPromotionLink.setOnClickListener { view ->
            val clip: ClipData = ClipData.newPlainText(null, binding.tvPromotionLink.text)
            clipboard?.setPrimaryClip(clip)
            ToastUtils.show(view.context, view.context.getString(R.string.InviteCodeDialog_text_link_copied))
        }

        btnSave.setOnClickListener {
            val view = binding.qrcodeCardLayout
            // The capture uses the card's laid-out size and current drawing, so it reflects the
            // theme-specific sizing applied below.
            qrBitmap = captureView(view)
            qrBitmap?.let { bitmap ->
                try {
                    // API 30 and above insert through MediaStore with no permission check. API 29
                    // and below go through the runtime permission check and a direct file write.
                    if (Build.VERSION.SDK_INT > 29) {
                        insertImageToGallery(bitmap)
                        ToastUtils.show(
                            context,
                            ThemeManager.context.getString(R.string.InviteCodeDialog_text_save_success),
                            null
                        )
                    } else {
                        // Without the permission, a request is issued and nothing is saved; the
                        // user has to tap save again after granting it.
                        if (checkStoragePermission(activity)) {
                            // The write is posted to the main looper, so errors inside it are
                            // handled by SaveCallback, not by the catch below.
                            runSaveOnMainThread(SaveCallback(this@InviteFriendDialog))
                        }
                    }
                } catch (e: Exception) {
                    ToastUtils.show(
                        context,
                        ThemeManager.context.getString(R.string.InviteCodeDialog_text_save_fail),
                        null
                    )
                }
            }

        }

        // Only agents see the QR section. The theme then picks which download button shows and
        // whether the card is resized.
        if (isAgent) {
            qrcodeLayout.visible()
            context?.let { context ->
                if (ThemeManager.currentTheme() == "ph") {
                    binding.downloadQRCodeButtonPH.visible()

                } else {
                    binding.downloadQRCodeButtonVN.visible()
                    binding.qrcodeLayoutBackground.setLayoutWidth(234.dp)
                    binding.qrcodeLayoutBackground.setHeight(274.dp)

                    binding.qrcodeLayoutBackground.setImageResource(R.drawable.qrcode_layout_background)

                    binding.qrcodeLayoutCoinBackground.setLayoutWidth(234.dp)
                    binding.qrcodeLayoutCoinBackground.setHeight(274.dp)
                    binding.qrcodeLayoutCoinBackground.visible()
                    binding.qrcodeCardLayout.setLayoutWidth(186.dp)
                    binding.qrcodeCardLayout.setHeight(186.dp)

                }

                // Runs for both themes, loading the icon into ivAgentQRCodeIcon with the non-null
                // context.
                Glide.with(context).load(ApiUrl.getAgentQRCodeIcon()).into(ivAgentQRCodeIcon)

            }
        } else {
            qrcodeLayout.gone()
        }

    }

    /**
     * 將 view 繪製成 bitmap
     */
    fun captureView(view: View): Bitmap {
        // ARGB_8888 takes 4 bytes per pixel, so a 558×558 px card (186 dp at density 3) needs
        // 1,245,456 bytes.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // draw renders the view and its children onto the bitmap through the canvas, independent
        // of what is on screen.
        view.draw(Canvas(bitmap))
        return bitmap
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = binding.root


    /**
     * Holds the dialog to read its context when the callback fires. If the dialog has detached by
     * then, ToastUtils receives a null context.
     */
    private class SaveCallback(private val dialog: InviteFriendDialog) : ImageSaveHelper.SaveResultCallback {
        override fun onError() {
            ToastUtils.show(
                dialog.context,
                ThemeManager.context.getString(R.string.InviteCodeDialog_text_save_fail),
                null
            )
        }

        override fun onSuccess() {
            ToastUtils.show(
                dialog.context,
                ThemeManager.context.getString(R.string.InviteCodeDialog_text_save_success),
                null
            )
        }
    }


    fun insertImageToGallery(bitmap: Bitmap): Uri {
        // Milliseconds give a distinct name per save and serve as both title and description of
        // the gallery entry.
        val filename: String = "${System.currentTimeMillis()}.jpg"
        return Uri.parse(
            MediaStore.Images.Media.insertImage(
                activity?.contentResolver, bitmap, filename, filename
            )
        )
    }

    /**
     * Posting to the main looper defers the write until the current click handling returns. Only
     * IOException is caught here.
     */
    private fun runSaveOnMainThread(callback: ImageSaveHelper.SaveResultCallback) {
        Handler(Looper.getMainLooper()).post {
            try {
                // Falls back to DCIM/Camera only when Pictures/InviteCode is missing and mkdir
                // fails; mkdir creates just one level. If the fallback is missing too, opening the
                // file fails with FileNotFoundException, an IOException, and onError runs.
                var pictureDir =
                    File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "InviteCode")

                if (!(pictureDir.exists())) {
                    if (!(pictureDir.mkdir())) {
                        Log.d("InviteFriendDialog", " DIRECTORY_PICTURES mkdir() fail")
                        pictureDir = File(
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM
                            ), "Camera"
                        )

                        if (!(pictureDir.exists())) {
                            if (!(pictureDir.mkdir())) {
                                Log.d("InviteFriendDialog", " DIRECTORY_DCIM  mkdir() fail")
                            }
                        }

                    }
                }

                // Names have second resolution, so two saves within the same second write the same
                // file.
                val simpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                val timeStamp = simpleDateFormat.format(Date())
                val fileName = "$timeStamp.jpg"
                val imageFile = File(pictureDir.path + File.separator + fileName)
                // use closes the stream even on failure. At quality 100 JPEG keeps the most detail
                // but has no alpha channel, so transparent pixels lose their transparency.
                FileOutputStream(imageFile).use { fout ->
                    qrBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fout)
                    fout.flush()
                }


                // Asks the media scanner to index the new file so galleries can list it; both
                // callback methods only log.
                MediaScannerConnection.scanFile(context,
                    arrayOf(imageFile.absolutePath),
                    null
                    , object : MediaScannerConnection.MediaScannerConnectionClient {
                        override fun onMediaScannerConnected() {
                            Log.d("InviteFriendDialog", "onMediaScannerConnected")
                        }

                        override fun onScanCompleted(path: String?, uri: Uri?) {
                            Log.d("InviteFriendDialog", "onMediaScannerConnected")
                        }

                    })

                // Reported as soon as the scan is requested, without waiting for onScanCompleted.
                callback.onSuccess()
            } catch (e: IOException) {
                callback.onError()
                e.printStackTrace()
            }
        }
    }

    /**
     * Android 10 以下儲存前檢查權限
     * return true:已取得權限,可執行儲存動作
     * return false:尚未取得權限,向 Activity 請求權限
     */
    fun checkStoragePermission(activity: Activity?): Boolean {
        // A null activity gives a null result, which falls to the else branch and returns false
        // without requesting anything.
        val checkPermission = activity?.let {
            ContextCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // Only the read permission decides the result; an app holding it but lacking write still
        // returns true.
        return when (checkPermission) {
            PackageManager.PERMISSION_GRANTED -> true
            else -> {
                activity?.let {
                    ActivityCompat.requestPermissions(
                        it, storagePermissions, permissionRequestCode
                    )
                }
                false
            }
        }
    }

    /**
     * Cancelling by back press or outside touch goes through dismiss.
     */
    override fun onCancel(dialog: DialogInterface) {
        dismiss()
    }

    override fun onStart() {
        super.onStart()
        // The window fills the screen and sits at the bottom. This is set in onStart because the
        // dialog window exists by then.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: visibility and sizing are applied before the content and QR bitmap
        // are bound.
        binding.apply {
            applyStyles()
            bindContent()
        }
    }
}
