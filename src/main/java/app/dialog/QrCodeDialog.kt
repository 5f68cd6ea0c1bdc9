/*
 * Shows a 265dp-wide dialog with a QR code for the url given to setup, plus confirm and save
 * buttons. The code is drawn at 400 by 400 pixels when the view is created, so setup must be
 * called before the dialog is shown. Save first checks the storage permission. If it is missing,
 * save requests it and stops. If it is granted, save posts a job to the main looper that
 * re-encodes the code, writes it as a JPEG into a public pictures folder, asks the media scanner
 * to index it and reports through SaveResultCallback2, which shows a success or failure toast.
 */
package app.dialog

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.appearance.ThemeManager
import app.common.DimenUtils
import app.common.ToastUtils
import com.google.zxing.BarcodeFormat
import base.BaseEditDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import com.google.zxing.WriterException
import androidx.core.content.ContextCompat
import delegate.ViewBindingProperty2
import delegate.getValue
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogMemberPopularizeQrcodeBinding
import androidx.core.app.ActivityCompat
import com.journeyapps.barcodescanner.BarcodeEncoder
import ui.style.SkinColors
import res.StringResources

class QrCodeDialog: BaseEditDialogFragment() {
    companion object
    /**
     * FragmentBindingFactory inflates the binding with no parent container, and onCreateView
     * returns its root.
     */
    private val binding: DialogMemberPopularizeQrcodeBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(this, DialogMemberPopularizeQrcodeBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /**
     * Set by setup and read only for the failure toast; the success toast uses
     * ThemeManager.context instead.
     */
    private var hostContext: Context? = null

    /**
     * QR content, which stays empty until setup assigns it.
     */
    private var url = ""

    /**
     * The title, confirm and save views all get their backgrounds tinted with the skin primary
     * color through applyTint.
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        applyTint(binding.tvTitle)
        applyTint(binding.btnConfirm)
        applyTint(binding.btnSave)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setupWindow()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The width is 265dp in pixels, for example 530 px at density 2.0, and the height wraps
        // the content.
        dialog?.window?.setLayout(DimenUtils.dpToPx(265f, ThemeManager.context).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        renderQrCode()

        binding.btnConfirm.setOnClickListener { onCloseClick(it) }
        binding.btnSave.setOnClickListener { onSaveClick(it) }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onSaveClick(view: View) {
        saveImage()
    }

    /**
     * If encoding throws WriterException, the trace is printed and qrcodeImage keeps whatever it
     * showed before.
     */
    fun renderQrCode() {
        try {
            val writer = BarcodeEncoder()
            val bitmap = writer.encodeBitmap(
                url,
                BarcodeFormat.QR_CODE,
                400,
                400
            )
            binding.qrcodeImage.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
    }

    fun hasStoragePermission(): Boolean {
        /** 檢查寫入外部儲存的權限，未授權時提出請求 */
        return if (ContextCompat.checkSelfPermission(context as Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                context as Activity, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                0
            )
            false
        } else {
            true
        }
    }

    fun saveImage() {
        if (hasStoragePermission()) {
            postSave(object : SaveResultCallback2 {
                override fun onSuccess() {
                    ThemeManager.context.let {
                        ToastUtils.show(
                            it,
                            it.getString(StringResources.saveSuccess),
                            null
                        )
                    }
                }

                override fun onError() {
                    ToastUtils.show(hostContext, hostContext?.resources?.getString(StringResources.saveFailed))
                }
            })
        }
    }

    /**
     * The folder is Pictures/InviteCode if it exists or can be created; otherwise it falls back to
     * DCIM/Camera, creating it if absent. If that folder cannot be created either, opening the
     * stream throws FileNotFoundException, which is an IOException, so onError runs.
     */
    private fun writeQrCodeFile(callback: SaveResultCallback2) {
        try {
            val qrCode = BarcodeEncoder().encodeBitmap(url, BarcodeFormat.QR_CODE, 400, 400)
            var file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "InviteCode"
            )
            if (!file.exists()) {
                val bool = file.mkdir()
                if (!bool) {
                    Log.d(
                        "MemberPopularizeQRCodeDialog",
                        " DIRECTORY_PICTURES mkdir() fail"
                    )
                    file = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        "Camera"
                    )
                    if (!file.exists()) {
                        val boo = file.mkdir()
                        if (!boo) {
                            Log.d("MemberPopularizeQRCodeDialog", " DIRECTORY_DCIM  mkdir() fail")
                        }
                    }
                }
            }
            val simpleDateFormat =
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            // The name follows the yyyyMMdd_HHmmss pattern in local time, so two saves within the
            // same second write to the same file.
            val fileName = simpleDateFormat.format(Date()) + ".jpg"
            val currentFile = File(file.path + File.separator + fileName)
            FileOutputStream(currentFile).use { fileOutputStream ->
                if (qrCode != null) {
                    // The JPEG is written at quality 100. If qrCode were null, the file would
                    // still be created but left empty.
                    qrCode.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                }
                fileOutputStream.flush()
            }
            val paths = arrayOf(currentFile.absolutePath)
            // The scan makes the file visible to gallery apps. Its listener only logs.
            MediaScannerConnection.scanFile(context, paths, null, MediaScanListener())
            // onSuccess runs as soon as the scan is requested, without waiting for the scan to
            // complete.
            callback.onSuccess()
        } catch (e: IOException) {
            callback.onError()
            e.printStackTrace()
        }
    }

    private fun postSave(callback: SaveResultCallback2) {
        // Posting defers the write until the click handler has returned, but the encoding and file
        // I/O still run on the main thread.
        Handler(Looper.getMainLooper())
            .post(Runnable { writeQrCodeFile(callback) })
    }

    fun applyTint(view: View) {
        // SRC_ATOP keeps the background's shape and alpha and replaces its color with the parsed
        // primary color string, for example "#FF0000".
        view.background.setColorFilter(
            Color.parseColor(ThemeManager.context.resources.getString(SkinColors.primaryColor)),
            PorterDuff.Mode.SRC_ATOP
        )
    }

    /**
     * Returns this for chaining, for example QrCodeDialog().setup(ctx, link) followed by a show
     * call.
     */
    fun setup(context: Context, url: String): QrCodeDialog {
        this.url = url
        this.hostContext = context
        return this
    }

    interface SaveResultCallback2 {
        fun onSuccess()
        fun onError()
    }

    /**
     * Both callbacks only log, and they log the same message.
     */
    private class MediaScanListener :
        MediaScannerConnection.MediaScannerConnectionClient {
        override fun onMediaScannerConnected() {
            Log.d("MemberPopularizeQRCodeDialog", "onMediaScannerConnected")
        }

        override fun onScanCompleted(path: String?, uri: Uri?) {
            Log.d("MemberPopularizeQRCodeDialog", "onMediaScannerConnected")
        }
    }
}
