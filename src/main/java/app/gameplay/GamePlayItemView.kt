package app.gameplay

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.fuzh.vnsx3.vnsxv3.R
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.wingo.ProbabilityType
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.wingo.play.HotColdTagView

/** One content cell of a play: the content (a number, a colour …) and its odd below it. */
class GamePlayItemView(context: Context) : LinearLayout(context) {
    val contentView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTypeface(typeface, Typeface.BOLD)
    }
    val oddsView = TextView(context).apply { gravity = Gravity.CENTER }

    /** A Wingo number's hot or cold tag (hidden for other contents). */
    val tagView = HotColdTagView(context).apply { hideTag() }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.lottery_play_item)
        addView(contentView)
        addView(oddsView)
        addView(tagView)
    }

    fun showTag(type: ProbabilityType?) = when (type) {
        ProbabilityType.HOT -> tagView.showHot()
        ProbabilityType.COLD -> tagView.showCold()
        else -> tagView.hideTag()
    }

    fun showContent(content: String) {
        contentView.text = content
    }

    /** label is the content's shown name; the odd shows under it ("@odd" for a shared odd). */
    fun showOdds(label: String, content: String, containedOdds: Boolean, odd: String) {
        contentView.text = label
        contentDescription = content
        oddsView.text = if (containedOdds) odd else "@$odd"
    }
}
