/*
 * Tests picking a gallery picture as the avatar on the profile page. Each test grants
 * READ_MEDIA_IMAGES, opens the profile, taps the avatar entry and the pick-photo choice, then
 * captures the ACTION_GET_CONTENT request. The test answers that request with a file URI to a
 * 120×80 PNG written by picture(). Success is checked in the backend's stored iconUrl and in the
 * ImageView's bitmap. The failure case takes the backend offline before the result arrives.
 */
package profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import profile.Mine.text
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Job 6: a picture chosen from the gallery becomes the avatar: shown at once, uploaded and kept as the account's icon. */
@RunWith(RobolectricTestRunner::class)
class AvatarTest {

    /**
     * Each test method gets a new AppRule, with its own backend, state and context.
     */
    @get:Rule
    val app = AppRule()

    /**
     * Writes the PNG with javax.imageio into the app's cache dir, overwriting the same file on
     * each call.
     */
    private fun picture(): File = File(app.context.cacheDir, "holiday.png").also {
        ImageIO.write(BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    @Test
    fun pictureFromTheGalleryBecomesTheAvatar() {
        // The permission is granted before the profile opens, so the pick flow finds it already
        // held.
        shadowOf(app.context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val profile = Mine.openProfile(app)

        App.click(profile, text(R.string.profile_avatar))
        App.click(profile, text(R.string.profile_pick_photo))
        // The captured request's intent is sent back with the result below, so the activity can
        // match the answer to its request.
        val request = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture())))

        val user = app.state.user(AccountSupport.ACCOUNT)!!
        // The wait is on the backend's stored URL first, since the upload's answer comes back
        // asynchronously.
        App.waitUntil("the avatar to be uploaded") { user.profile["iconUrl"] != null }
        val avatar = profile.findViewById<ImageView>(R.id.iv_head_thumbnail)
        App.waitUntil("the new avatar to show") { avatar.drawable is BitmapDrawable }
        val shown = (avatar.drawable as BitmapDrawable).bitmap
        // The ratio is 120 / 80 = 1.5, and the 0.05 tolerance absorbs rounding when the bitmap is
        // scaled.
        assertEquals(1.5, shown.width.toDouble() / shown.height, 0.05) // the 120×80 picture, maybe scaled to the view
        // The stored icon URL points at the stub backend's own base URL.
        assertTrue((user.profile["iconUrl"] as String).startsWith(app.backend.url))
    }

    @Test
    fun failedUploadTellsTheUserAndKeepsTheIcon() {
        shadowOf(app.context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val profile = Mine.openProfile(app)
        App.click(profile, text(R.string.profile_avatar))
        App.click(profile, text(R.string.profile_pick_photo))
        val request = shadowOf(profile).nextStartedActivityForResult

        // The backend goes offline after the request is captured but before the picture is handed
        // back, so only the upload fails.
        app.offline()
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture())))

        App.waitUntil("the failure to be told") { ShadowToast.getTextOfLatestToast() == text(R.string.profile_avatar_upload_failed) }
        // The cached user info keeps a null icon URL after the failed upload.
        assertNull(UserDataManager.userInfo.iconUrl)
    }
}
