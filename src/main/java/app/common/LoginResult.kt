package app.common

import android.app.Activity
import android.content.Intent

/**
 * Tells the screen that opened this one for a result whether the user is now registered and
 * logged in (extra "bindingSuccessReturn"), as the register screens report it.
 */
fun Activity.setLoginSuccess(success: Boolean) {
    setResult(Activity.RESULT_OK, Intent().putExtra("bindingSuccessReturn", success))
}
