package util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import app.appearance.ThemeManager

/** The stack trace a loading screen carries (for support): copied to the clipboard on a tap. */
object StackTraceUtils {

    fun copy(lines: List<String>) {
        if (lines.isEmpty()) return
        val clipboard = ThemeManager.context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("stack trace", lines.joinToString("\n")))
    }
}
