package promotion

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.R

/**
 * The invite dialog's share row: one entry per app of the promote-app list (comma-separated, in
 * its order), named when [setContent]'s showTitle is set; a tap shares the promotion link.
 */
class PromoteContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setContent(promoteAppSort: String, promotionLink: String, showTitle: Boolean) {
        removeAllViews()
        promoteAppSort.split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { app ->
            addView(TextView(context).apply {
                text = if (showTitle) app else ""
                contentDescription = app
                gravity = Gravity.CENTER
                setOnClickListener { share(promotionLink) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    private fun share(link: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        context.startActivity(Intent.createChooser(send, context.getString(R.string.InviteCodeDialog_title)))
    }
}
