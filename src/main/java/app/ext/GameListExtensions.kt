package app.ext

import android.view.View
import ext.setSize

/** A square of [size] px. */
fun View.setSquareSize(size: Int) = setSize(size, size)

/** The text with its first letter in lower case ("JILI" -> "jILI"), as resource file names are keyed. */
fun String.uncapitalize(): String = replaceFirstChar { it.lowercase() }
