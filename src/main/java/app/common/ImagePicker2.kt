/*
 * Lets an Activity pick an image or media item through a chain of calls starting at
 * h_2.a(activity), and reports the chosen file's path to onResult as a String. chooseImage and
 * chooseMedia each pass that chain an engine from ImagePicker.instance, a compression hook routed
 * to compressImages or compressFiles, a crop hook and a result callback. The result callbacks hold
 * the picker so they can call its private resolvePath. The crop hooks write a JPEG into the public
 * Pictures directory and load previews through Glide. saveBitmap is separate and writes a Bitmap
 * into app-private storage.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import df.h_2
import ef.c_2
import hf.b_2
import if_.a_2
import j10.f_2
import j10.i_2
import kf.d_2
import kf.o_2
import zg.k_2
import zg.m_2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.UUID

class ImagePicker2(private val activity: Activity) {

    val tag = ImagePicker2::class.java.simpleName

    fun chooseImage(context: Context, onResult: (String) -> Unit) {
        // The lambda's own context parameter shadows the method argument, so compressImages gets
        // the context supplied by the chain, not the one given to chooseImage.
        h_2.a(activity)
            .d(ef.d_2.c())
            .e(ImagePicker.instance.createEngine(context))
            .b { context, result, listener -> compressImages(context, result, listener) }
            // crop the selected media
            .c(CropCallback())
            // hand the path of the selected media to onResult
            .a(PickCallback(onResult, this))
    }

    private class PickCallback(val onResult: (String) -> Unit, val picker: ImagePicker2) : o_2 {

        /**
         * A null result is ignored and onResult is not called. Otherwise only the first item's
         * path is passed on.
         */
        override fun a(result: ArrayList<*>?) {
            result?.let { onResult(picker.resolvePath(it)) }
        }

        /**
         * Left empty, so nothing reaches the caller when this is invoked.
         */
        override fun b() {

        }

    }

    private class CropCallback : b_2 {
        override fun a(fragment: Fragment?, media: a_2?, list: ArrayList<*>?, i: Int) {
            // A source for which c_2.c returns true is parsed as a Uri string; anything else is
            // treated as a file path. A null source makes File throw NullPointerException.
            var source: String? = media?.n()
            val inputUri: Uri = if (c_2.c(source)) Uri.parse(source)
            else Uri.fromFile(File(source))

            // Destination Uri
            val externalDirectory: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // create folder if not exist
            if (!externalDirectory.exists()) externalDirectory.mkdirs()

            // The name is uf.d_2.c("CROP_") followed by .jpeg. It is placed in the Pictures
            // directory, which the step above creates with mkdirs when it is absent.
            val mOutputImageUri: Uri = Uri.fromFile(
                File(externalDirectory.absolutePath, "${uf.d_2.c("CROP_")}.jpeg")
            )

            // Configure
            val options = k_2.i(inputUri, mOutputImageUri)
            options.j(GlideImageLoader())
            options.l(1f, 1f)

            // Update image & save it
            val hostActivity = fragment?.activity
            // With a null fragment or one without a host activity, the options are built but never
            // passed to k, and no error is raised.
            if (hostActivity != null) options.k(hostActivity, fragment, i)
        }

        class GlideImageLoader : m_2 {
            override fun a(context: Context?, url: String?, imageView: ImageView?) {
                // Nothing is loaded when uf.a_2.a returns false for the context or either argument
                // is null, so the view keeps its current content.
                if (!uf.a_2.a(context)) return
                if (context == null || imageView == null) return
                Glide.with(context).load(url).into(imageView)
            }

            override fun b(context: Context?, uri: Uri?, width: Int, height: Int, callback: m_2.a_2?) {
                if (!uf.a_2.a(context)) return
                if (context == null) return
                // Glide's override requests the bitmap at exactly the given width and height
                // before handing it to the target.
                Glide.with(context).asBitmap().override(width, height).load(uri)
                    .into(GlideBitmapTarget(callback))
            }

            /**
             * Success passes the bitmap and failure passes null to the same callback, so the
             * receiver must handle null. onLoadCleared does nothing because this target keeps no
             * reference to the bitmap.
             */
            class GlideBitmapTarget(private val callback: m_2.a_2?) : CustomTarget<Bitmap>(){
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback?.a(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback?.a(null)
                }
            }
        }
    }

    fun chooseMedia(context: Context, onResult: (String) -> Unit) {
        // Same flow as chooseImage, but with extra settings on the chain and with cropping routed
        // to the static cropImage rather than a CropCallback.
        h_2.a(activity)
            .e(ef.d_2.c())
            .h(ImagePicker.instance.createEngine(context))
            .g(cx.a_2.g())
            .b(false)
            .l(1)
            .c { context, result, listener -> compressFiles(context, result, listener) }
            // crop the selected media
            .f { fragment, media, i -> cropImage(fragment, media, i) }
            // hand the path of the selected media to onResult
            .a(CropPickCallback(onResult, this))
    }

    private class CropPickCallback(
        val onResult: (String) -> Unit,
        val picker: ImagePicker2
    ) : o_2 {
        override fun a(result: ArrayList<*>?) {
            result?.let { onResult(picker.resolvePath(it)) }
        }

        override fun b() {

        }

    }

    companion object {
        private fun compressImages(
            context: Context, results: ArrayList<*>,
            callback: d_2?
        ) {
            // compressImages and compressFiles build the same f_2 chain and differ only in their
            // callback classes, which behave identically.
            f_2.j(context).q(results).l(100).r(FileCallback(callback)).m()
        }

        private fun compressFiles(
            context: Context, results: ArrayList<*>,
            callback: d_2?
        ) {
            f_2.j(context).q(results).l(100).r(CompressCallback(callback)).m()
        }

        // custom file compressed implementation
        private class CompressCallback(private val callback: d_2?) :
            i_2 {
            override fun onStart() {}
            /**
             * On success, s is forwarded with the compressed file's absolute path. On error, s is
             * forwarded with null, so the receiver must accept a null path.
             */
            override fun a(s: String?, file: File?) {
                callback?.a(s, file?.absolutePath)
            }

            override fun b(s: String?, throwable: Throwable?) {
            callback?.a(s, null) }
        }

        // custom file compressed implementation
        private class FileCallback(private val callback: d_2?) :
            i_2 {
            override fun onStart() {
            }

            override fun a(s: String?, file: File?) {
                callback?.a(s, file?.absolutePath)
            }

            override fun b(s: String?, throwable: Throwable?) {
                callback?.a(s, null)
            }
        }

        /**
         * Same steps as CropCallback.a, minus the list parameter, using CropImageLoader for
         * previews.
         */
        private fun cropImage(fragment: Fragment?, media: a_2?, i: Int) {
            var source: String? = media?.n()
            val inputUri: Uri = if (c_2.c(source)) Uri.parse(source)
            else Uri.fromFile(File(source))

            // Destination Uri
            val externalDirectory: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // create folder if not exist
            if (!externalDirectory.exists()) externalDirectory.mkdirs()

            val mOutputImageUri: Uri = Uri.fromFile(
                File(externalDirectory.absolutePath, "${uf.d_2.c("CROP_")}.jpeg")
            )

            // Configure
            val options = k_2.i(inputUri, mOutputImageUri)
            options.j(CropImageLoader())
            options.l(1f, 1f)

            // Update image & save it
            val hostActivity = fragment?.activity
            if (hostActivity != null) options.k(hostActivity, fragment, i)
        }

        private class CropImageLoader : m_2 {
            override fun a(context: Context?, url: String?, imageView: ImageView?) {
                if (!uf.a_2.a(context)) return
                if (context == null || imageView == null) return
                Glide.with(context).load(url).into(imageView)
            }

            override fun b(context: Context?, uri: Uri?, width: Int, height: Int, callback: m_2.a_2?) {
                if (!uf.a_2.a(context)) return
                if (context == null) return
                Glide.with(context).asBitmap().override(width, height).load(uri)
                    .into(GlideCropTarget(callback))
            }

            class GlideCropTarget(private val callback: m_2.a_2?) :
                CustomTarget<Bitmap>(){
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback?.a(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback?.a(null)
                }
            }
        }
    }

    private fun resolvePath(images: ArrayList<*>): String {
        // Only element 0 is used, so an empty list throws IndexOutOfBoundsException. G() wins when
        // X() is true, then q() when W() is true, otherwise R(). A null element or a null chosen
        // path throws NullPointerException at the !!.
        val media: a_2? = images[0] as a_2?
        val path = if (media?.X() == true) media.G()
        else if (media?.W() == true) media.q()
        else media?.R()
        return path!!
    }

    fun saveBitmap(bitmap: Bitmap): File {
        // getDir creates the Images directory in app-private storage when needed. The random UUID
        // name keeps each call from overwriting an earlier file.
        val cw = ContextWrapper(activity)
        val directory = cw.getDir("Images", Context.MODE_PRIVATE)
        // Create image file with bitmap
        val file = File(directory, "${UUID.randomUUID()}.jpg")
        var fileOutStream: OutputStream? = null

        try {
            fileOutStream = FileOutputStream(file)
            // Set bitmap, format and quality
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStream)

            // Quality 100 is the JPEG maximum; compress's Boolean result is not checked before
            // flushing.
            fileOutStream.flush()

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fileOutStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // The File is returned even after an IOException, so it may be missing, empty or only
        // partly written.
        return file
    }

}
