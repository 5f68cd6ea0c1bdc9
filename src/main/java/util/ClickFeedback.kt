package util

import android.view.View
import app.common.trackClick

/** A tap's feedback: counted by the click tracker like the app's other buttons. */
fun clickFeedback(view: View?) = view.trackClick()
