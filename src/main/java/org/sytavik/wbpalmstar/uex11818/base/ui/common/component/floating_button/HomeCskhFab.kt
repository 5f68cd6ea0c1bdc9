/*
 * Shows a single draggable customer-service button whose tap calls the listener given to
 * setOnCskhListener, which is a no-op until then. initFab rebuilds the button and passes the
 * configuration switch to setShowAllowed before asking it to show.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.component.floating_button

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.fuzh.vnsx3.vnsxv3.R
import display.DensityUtils
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.fastrecharge.EasyPayOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import app.common.NavigationHelper

/** The customer-service floating button. */
class HomeCskhFab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : DraggableFabLayout(context, attrs) {

    private var onCskh: () -> Unit = {}

    fun setOnCskhListener(listener: () -> Unit) {
        onCskh = listener
    }

    /** Builds the button; it shows only while the service floating button is switched on. */
    fun initFab() {
        // Clearing fab first means a repeated initFab starts from an empty fab.
        fab.removeAllViews()
        addButton(context.getString(R.string.contact), FabItem.Type.CSKH) { onCskh() }
        // The flag reaches setShowAllowed before setFABShow(true), so the switch is in place when
        // showing is asked.
        setShowAllowed(AppConfigManager.isShowServiceFloatingButton())
        setFABShow(true)
    }
}
