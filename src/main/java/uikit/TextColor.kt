package uikit

import android.widget.TextView
import extensions.setTextColorByName

/** Sets the text colour by its resource name (skin/appearance names); reads back the last name set. */
var TextView.textColor: String
    get() = getTag(com.fuzh.vnsx3.vnsxv3.R.id.text_color_name) as? String ?: ""
    set(value) {
        setTag(com.fuzh.vnsx3.vnsxv3.R.id.text_color_name, value)
        setTextColorByName(value)
    }
