package extensions

import android.view.View
import com.google.android.material.tabs.TabLayout
import ext.setSize

/** The height of the tab row, in pixels. */
fun TabLayout.setTabTextSize(height: Int) = setSize(height = height)

fun View.updateWidth(width: Int) = setSize(width = width)
