/*
 * Shows push messages in a dialog with one tab per message type (1 to 6) and a single list that
 * shows the chosen tab's messages. The init block sorts the incoming messages newest first, puts
 * each into the list for its msgType and scales every view by the screen density. onCreate then
 * shows only the tabs that have messages, collects them in tabViews and clicks the selected one.
 * Each tab click goes through filterMessages, which swaps the adapter's data, records
 * selectedIndex and bolds that tab. setMessage only takes effect if it is called before the dialog
 * is shown, because onCreate reads selectedIndex once.
 */
package app.nav

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatDialog
import com.fuzh.vnsx3.vnsxv3.databinding.PushMsgDialogBinding
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PushMsgListOutput
import app.push.PushMsgAdapter
import display.DensityUtils
import fx.load
import ext.setMargins as margins
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MessageManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import ext.setSize

class PushMsgDialog(
    context: Context,
    val activity: Activity,
    data: List<PushMsgListOutput.Data>?
) : AppCompatDialog(context, android.R.style.Theme_Dialog) {

    /**
     * Messages of msgType 1 to 6, one list per type, each filled in newest-first order by the init
     * block; a message with any other type, or a null type, goes into none of them.
     */
    val type1Messages = mutableListOf<PushMsgListOutput.Data>()
    val type2Messages = mutableListOf<PushMsgListOutput.Data>()
    val type3Messages = mutableListOf<PushMsgListOutput.Data>()
    val type4Messages = mutableListOf<PushMsgListOutput.Data>()
    val type5Messages = mutableListOf<PushMsgListOutput.Data>()
    val type6Messages = mutableListOf<PushMsgListOutput.Data>()
    /**
     * Buttons of the tabs that have messages, in type order 1 to 6; selectedIndex is a position in
     * this list, not a type number.
     */
    val tabViews = mutableListOf<View>()

    /** The dialog of every push message the logged-in user's level may see (the marquee's tap). */
    constructor(activity: Activity) : this(
        activity, activity, MessageManager.getPushMessages(UserDataManager.getLoginData().rechLevel)
    )

    /** Opens on the tab of [message]'s type. */
    fun setMessage(message: PushMsgListOutput.Data): PushMsgDialog {
        // Example: if types 1 and 3 hold messages and type 2 is empty, a type 3 message gives
        // selectedIndex 1, its position among the visible tabs, because only non-empty lists are
        // counted. A type outside 1..6, or one whose list is empty, leaves selectedIndex as it
        // was.
        val lists = listOf(type1Messages, type2Messages, type3Messages, type4Messages, type5Messages, type6Messages)
        val type = message.msgType ?: return this
        if (type in 1..6 && lists[type - 1].isNotEmpty()) {
            selectedIndex = lists.take(type - 1).count { it.isNotEmpty() }
        }
        return this
    }
    /**
     * Read once by onCreate to pick the first tab, then rewritten by every tab click.
     */
    var selectedIndex = 0
    val msgAdapter = PushMsgAdapter()
    /**
     * Declared above init so it already exists when the init block sizes its views, since Kotlin
     * runs property initializers and init blocks in textual order.
     */
    val binding = PushMsgDialogBinding.inflate(layoutInflater)

    private fun setupRecyclerView() {
        binding.rvMessages.adapter = msgAdapter
    }

    // Rounds a scaled size to whole pixels; sizes between 0 and 1 become 1
    private fun Float.toPx(): Int = (if (this > 0f && this < 1f) 1f else this).roundToInt()

    /**
     * Same rounding for Double products. Example: a 0.8 line height at density 1.0 gives 0.8,
     * which becomes 1 pixel rather than rounding to 0.
     */
    private fun Double.toPx(): Int = (if (this > 0.0 && this < 1.0) 1.0 else this).roundToInt()

    init {
        // The no-title feature must be requested before setContentView at the end of this block;
        // Android throws if it is requested after content has been added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        // A null list leaves every type list empty, so no tab is shown.
        data?.sortedWith(MsgComparator())?.forEach { item ->
            when (item.msgType) {
                1 -> type1Messages.add(item)
                2 -> type2Messages.add(item)
                3 -> type3Messages.add(item)
                4 -> type4Messages.add(item)
                5 -> type5Messages.add(item)
                6 -> type6Messages.add(item)
            }
        }
        // Every size below is a design value times the screen density. For example, 52 at density
        // 2.0 gives a 104 pixel left margin. Text sizes are scaled the same way and passed as raw
        // pixels.
        binding.tvTitle.margins((52 * DensityUtils.density()).toPx(), (42 * DensityUtils.density()).toPx())
        binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * DensityUtils.density())
        binding.srlMsgType.setSize(width = (92 * DensityUtils.density()).toPx())
        binding.srlMsgType.margins((44 * DensityUtils.density()).toPx(), (88 * DensityUtils.density()).toPx())
        binding.btnMsgType1.setSize(height = (28 * DensityUtils.density()).toPx())
        binding.btnMsgType1.setPadding((8 * DensityUtils.density()).toPx(), 0, (8 * DensityUtils.density()).toPx(), 0)
        binding.btnMsgType1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * DensityUtils.density())
        binding.lineMsgType1.setSize(width = (72 * DensityUtils.density()).toPx(), height = (0.8 * DensityUtils.density()).toPx())
        binding.lineMsgType1.margins((8 * DensityUtils.density()).toPx(), (4 * DensityUtils.density()).toPx(), (8 * DensityUtils.density()).toPx(), (4 * DensityUtils.density()).toPx())
        binding.btnMsgType2.setSize(height = (28 * DensityUtils.density()).toPx())
        binding.btnMsgType2.setPadding((8 * DensityUtils.density()).toPx(), 0, (8 * DensityUtils.density()).toPx(), 0)
        binding.btnMsgType2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * DensityUtils.density())
        binding.lineMsgType2.setSize(width = (72 * DensityUtils.density()).toPx(), height = (0.8 * DensityUtils.density()).toPx())
        binding.lineMsgType2.margins((8 * DensityUtils.density()).toPx(), (4 * DensityUtils.density()).toPx(), (8 * DensityUtils.density()).toPx(), (4 * DensityUtils.density()).toPx())
        binding.btnMsgType3.setSize(height = (28 * DensityUtils.density()).toPx())
        binding.btnMsgType3.setPadding((8 * DensityUtils.density()).toPx(), 0, (8 * DensityUtils.density()).toPx(), 0)
        binding.btnMsgType3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * DensityUtils.density())
        binding.lineMsgType3.setSize(width = (72 * DensityUtils.density()).toPx(), height = (0.8 * DensityUtils.density()).toPx())
        binding.lineMsgType3.margins((8 * DensityUtils.density()).toPx(), (4 * DensityUtils.density()).toPx(), (8 * DensityUtils.density()).toPx(), (4 * DensityUtils.density()).toPx())
        binding.btnMsgType4.setSize(height = (28 * DensityUtils.density()).toPx())
        binding.btnMsgType4.setPadding((8 * DensityUtils.density()).toPx(), 0, (8 * DensityUtils.density()).toPx(), 0)
        binding.btnMsgType4.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * DensityUtils.density())
        binding.lineMsgType4.setSize(width = (72 * DensityUtils.density()).toPx(), height = (0.8 * DensityUtils.density()).toPx())
        binding.lineMsgType4.margins((8 * DensityUtils.density()).toPx(), (4 * DensityUtils.density()).toPx(), (8 * DensityUtils.density()).toPx(), (4 * DensityUtils.density()).toPx())
        binding.btnMsgType5.setSize(height = (28 * DensityUtils.density()).toPx())
        binding.btnMsgType5.setPadding((8 * DensityUtils.density()).toPx(), 0, (8 * DensityUtils.density()).toPx(), 0)
        binding.btnMsgType5.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * DensityUtils.density())
        binding.lineMsgType5.setSize(width = (72 * DensityUtils.density()).toPx(), height = (0.8 * DensityUtils.density()).toPx())
        binding.lineMsgType5.margins((8 * DensityUtils.density()).toPx(), (4 * DensityUtils.density()).toPx(), (8 * DensityUtils.density()).toPx(), (4 * DensityUtils.density()).toPx())
        binding.btnMsgType0.setSize(height = (28 * DensityUtils.density()).toPx())
        binding.btnMsgType0.setPadding((8 * DensityUtils.density()).toPx(), 0, (8 * DensityUtils.density()).toPx(), 0)
        binding.btnMsgType0.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * DensityUtils.density())
        binding.srlMsgList.setSize(width = (168 * DensityUtils.density()).toPx(), height = (320 * DensityUtils.density()).toPx())
        binding.srlMsgList.margins(top = (116 * DensityUtils.density()).toPx(), right = (61 * DensityUtils.density()).toPx())
        binding.ivClose.load(
            OnlineResourceManager.staticImgUrl("ic_close", "png")
        )
        binding.ivClose.setSize(width = (32 * DensityUtils.density()).toPx(), height = (32 * DensityUtils.density()).toPx())
        // The negative top margin, -8 pixels at density 2.0, moves the close button up by that
        // amount.
        binding.ivClose.margins(top = (-4 * DensityUtils.density()).toPx())
        val iconSize = (24 * DensityUtils.density()).toPx()
        // Sets the icon size once, after its first layout pass; the listener removes itself first,
        // so later layout passes do not run it again.
        binding.ivIcon.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                binding.ivIcon.viewTreeObserver.removeOnGlobalLayoutListener(this)
                binding.ivIcon.setSize(width = iconSize, height = iconSize)
            }
        })
        setContentView(binding.root)
    }

    // 更新Tab可见性和视图集合
    private fun setupTabs() {
        // Each line view is shown or hidden together with the tab after it, so lineMsgType1
        // follows type 2. The calls run in type order, so tabViews matches the order setMessage
        // counts in; btnMsgType0 is the type 6 tab.
        updateTabVisibility(type1Messages, binding.btnMsgType1)
        updateTabVisibility(type2Messages, binding.btnMsgType2, binding.lineMsgType1)
        updateTabVisibility(type3Messages, binding.btnMsgType3, binding.lineMsgType2)
        updateTabVisibility(type4Messages, binding.btnMsgType4, binding.lineMsgType3)
        updateTabVisibility(type5Messages, binding.btnMsgType5, binding.lineMsgType4)
        updateTabVisibility(type6Messages, binding.btnMsgType0, binding.lineMsgType5)
        // With one tab or none visible, all separator lines are hidden.
        if (tabViews.size <= 1) {
            binding.lineMsgType1.visibility = View.GONE
            binding.lineMsgType2.visibility = View.GONE
            binding.lineMsgType3.visibility = View.GONE
            binding.lineMsgType4.visibility = View.GONE
            binding.lineMsgType5.visibility = View.GONE
        }
    }

    // 设置事件监听
    private fun bindListeners() {
        binding.ivClose.setOnClickListener { dismiss() }
        binding.btnMsgType1.setOnClickListener { filterMessages(type1Messages, binding.btnMsgType1) }
        binding.btnMsgType2.setOnClickListener { filterMessages(type2Messages, binding.btnMsgType2) }
        binding.btnMsgType3.setOnClickListener { filterMessages(type3Messages, binding.btnMsgType3) }
        binding.btnMsgType4.setOnClickListener { filterMessages(type4Messages, binding.btnMsgType4) }
        binding.btnMsgType5.setOnClickListener { filterMessages(type5Messages, binding.btnMsgType5) }
        binding.btnMsgType0.setOnClickListener { filterMessages(type6Messages, binding.btnMsgType0) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupTabs must fill tabViews, and bindListeners must attach the click handlers, before
        // selectTabAt runs, because the selection is made by a simulated click that goes through
        // filterMessages.
        setupTabs()
        setupRecyclerView()
        bindListeners()
        selectTabAt(selectedIndex)
    }

    override fun onStart() {
        super.onStart()
        // Full width and content height, with a transparent background, so the dialog's own layout
        // sets its visible shape.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    // 辅助函数：选中指定索引的Tab
    fun selectTabAt(index: Int) {
        // With no visible tabs nothing is clicked and the list stays empty; otherwise index must
        // be within the bounds of tabViews.
        if (tabViews.isNotEmpty()) tabViews[index].performClick()
    }

    // 辅助函数：更新Tab的可见性
// 更新Tab显示状态
    fun updateTabVisibility(messages: List<PushMsgListOutput.Data>, button: RadioButton, line: View? = null) {
        if (messages.isEmpty()) {
            button.visibility = View.GONE
            line?.visibility = View.GONE
        } else {
            button.visibility = View.VISIBLE
            line?.visibility = View.VISIBLE
            // Only tabs with messages are added, which keeps tabViews positions in line with the
            // count setMessage makes.
            tabViews.add(button)
        }
    }

    fun filterMessages(messages: List<PushMsgListOutput.Data>, tab: RadioButton) {
        // Scrolls to the top before the data is swapped, so a newly chosen tab opens at its first,
        // newest message.
        binding.rvMessages.scrollToPosition(0)
        msgAdapter.setData(messages)
        // The tab is found by view id; a tab that is not in tabViews gives -1.
        selectedIndex = tabViews.indexOfFirst { it.id == tab.id }
        // All six tabs are reset to normal before the chosen one is bolded, so only one tab is
        // bold at a time.
        resetTabStyles()
        tab.setTypeface(null, Typeface.BOLD)
    }

    // 辅助函数：重置所有Tab样式
    fun resetTabStyles() {
        binding.btnMsgType1.setTypeface(null, Typeface.NORMAL)
        binding.btnMsgType2.setTypeface(null, Typeface.NORMAL)
        binding.btnMsgType3.setTypeface(null, Typeface.NORMAL)
        binding.btnMsgType4.setTypeface(null, Typeface.NORMAL)
        binding.btnMsgType5.setTypeface(null, Typeface.NORMAL)
        binding.btnMsgType0.setTypeface(null, Typeface.NORMAL)
    }
}

/** The push messages' order: the newest first. */
class MsgComparator : Comparator<PushMsgListOutput.Data> {
    /**
     * The arguments are swapped so a later addTime sorts first. compareValues treats null as
     * smaller than any value, so messages with no addTime sort last.
     */
    override fun compare(o1: PushMsgListOutput.Data, o2: PushMsgListOutput.Data): Int =
        compareValues(o2.addTime, o1.addTime)
}
