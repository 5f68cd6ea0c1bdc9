/*
 * Shows bet results as a RecyclerView list whose rows are all one of two layouts, chosen once by
 * the constructor flag. Each row gets a Pair of two strings. In grid mode a header shows the first
 * string and splits the second on "/" into a nested grid of round cells. Otherwise a plain row
 * shows the first string as HTML and the second as separated text. The nested grid can only pick
 * its column count once the header's RecyclerView has been laid out.
 */
package app.bet.result

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.databinding.ItemBetInfoBinding
import com.fuzh.vnsx3.vnsxv3.databinding.ItemBetResultBinding
import decoration.GridSpacingDecoration
import display.DensityUtils
import drawable.ColorBallDrawable
import math.MathUtils
import ui.runWhenLaidOut
import fx.ResourceUtils
import util.StringUtils
import fx.ViewUtils

/**
 * gridMode is fixed for the adapter's lifetime, so each row uses the same holder type and viewType
 * is never consulted.
 */
class BetResultAdapter(
    private val gridMode: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the rows this adapter owns; setData copies the caller's list into it rather than
     * keeping a reference to that list.
     */
    private val items = mutableListOf<Pair<String, String>>()

    /**
     * Replaces every row and redraws the whole list, since no per-item change notifications are
     * sent.
     */
    fun setData(data: List<Pair<String, String>>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (gridMode) {
            val binding = ItemBetResultBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ResultHeaderViewHolder(binding)
        } else {
            val binding = ItemBetInfoBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            BetInfoViewHolder(binding)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Only the two holder types made in onCreateViewHolder can reach this point, so the when
        // needs no else branch.
        when (holder) {
            is ResultHeaderViewHolder -> holder.bindData(items[position])
            is BetInfoViewHolder -> holder.bindData(items[position])
        }
    }

    /**
     * Sizing and the nested adapter are set up once when the holder is created, not on each bind,
     * so recycled holders keep them.
     */
    class ResultHeaderViewHolder(
        private val binding: ItemBetResultBinding
    ) : RecyclerView.ViewHolder(binding.root)
    {
        init {
            with(binding.tvSummary) {
                // sizes between 0 and 1 px are rounded up to one pixel
                val size = 20f * DensityUtils.density()
                ViewUtils.setSize(
                    this,
                    height = MathUtils.roundToInt(if (size > 0f && size < 1f) 1f else size)
                )
                DensityUtils.setFontWeight(this, 400)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f * DensityUtils.density())
            }

            with(binding.tvDetail) {
                val size = 20f * DensityUtils.density()
                ViewUtils.setSize(
                    this,
                    height = MathUtils.roundToInt(if (size > 0f && size < 1f) 1f else size)
                )
                DensityUtils.setFontWeight(this, 400)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f * DensityUtils.density())
            }

            // Each header owns its own ResultGridAdapter, which bindData later finds again by
            // casting the adapter back from this RecyclerView.
            with(binding.rvResult) {
                adapter = ResultGridAdapter()
                val space = 10f * DensityUtils.density()
                val spacing = MathUtils.roundToInt(if (space > 0f && space < 1f) 1f else space)
                addItemDecoration(GridSpacingDecoration(spacing, spacing))
            }
        }

        fun bindData(data: Pair<String, String>) {
            binding.tvSummary.text = data.first

            val recyclerView = binding.rvResult
            // the column count depends on the grid's width, so wait until it is measured
            recyclerView.runWhenLaidOut {
                // The column count is the laid-out width divided by 30 dp, with the fraction
                // dropped. For example, 600 px at density 2 gives 600 / 60 = 10 columns. A new
                // layout manager is created on every bind.
                val layoutManager = GridLayoutManager(
                    recyclerView.context,
                    (recyclerView.width.toFloat() / (30f * DensityUtils.density())).toInt()
                )
                recyclerView.layoutManager = layoutManager

                val adapter = recyclerView.adapter as? ResultGridAdapter
                // For example, "3/Red/7" becomes three cells: "3", "Red" and "7".
                adapter?.setNumbers(data.second.split("/"))
            }
        }
    }

    /**
     * The cell is a bare TextView built in code with no layout file, so its size, weight, centring
     * and text size are all set here.
     */
    class ResultCellViewHolder(
        val textView: TextView
    ) : RecyclerView.ViewHolder(textView) {
        init {
            textView.apply {
                val width = 20f * DensityUtils.density()
                val height = 20f * DensityUtils.density()
                ViewUtils.setSize(
                    this,
                    MathUtils.roundToInt(if (width > 0f && width < 1f) 1f else width),
                    MathUtils.roundToInt(if (height > 0f && height < 1f) 1f else height)
                )
                DensityUtils.setFontWeight(this, 700)
                gravity = Gravity.CENTER
                includeFontPadding = false
                // 12.5 dp turned into pixels, for example 25 px at density 2.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (DensityUtils.density() * 12.5).toFloat())
            }
        }
    }

    class ResultGridAdapter : RecyclerView.Adapter<ResultCellViewHolder>() {

        private val numbers = mutableListOf<String>()

        /**
         * Replaces all cells and redraws the grid.
         */
        fun setNumbers(list: List<String>) {
            numbers.clear()
            numbers.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = numbers.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ResultCellViewHolder {
            val tv = TextView(parent.context)
            return ResultCellViewHolder(tv)
        }

        override fun onBindViewHolder(
            holder: ResultCellViewHolder,
            position: Int
        ) = this@ResultGridAdapter.bindCell(
            holder,
            position
        )

        fun bindCell(
            holder: ResultCellViewHolder,
            i: Int
        ) {
            // Returns early and leaves the cell untouched if the position is outside the current
            // list.
            val number = this@ResultGridAdapter.numbers.getOrNull(i)
                ?: return
            val textView = holder.textView
            // Entries that parse as integers are drawn as numbered balls. Any other entry is
            // treated as a name and handled in the else branch.
            val value = number.toIntOrNull()
            if (value != null) {
                textView.setTextColor(Color.parseColor("#29324D"))
                textView.text = number
                val color1 = Color.parseColor("#FF5050")
                val color2 = Color.parseColor("#3CC878")
                val color3 = Color.parseColor("#7864FF")
                val stroke = (DensityUtils.density() * 1.5).toFloat()
                // 0 and 5 are checked before parity, so they get a two-colour ball that pairs
                // their parity colour with color3. Other even values such as 8 use color1 twice,
                // and odd values such as 7 use color2 twice.
                textView.background = if (value == 0) {
                    ColorBallDrawable(
                        color1,
                        color3,
                        stroke
                    )
                } else if (value == 5) {
                    ColorBallDrawable(
                        color2,
                        color3,
                        stroke
                    )
                } else if (value % 2 == 0) {
                    ColorBallDrawable(
                        color1,
                        color1,
                        stroke
                    )
                } else if (value % 2 == 1) {
                    ColorBallDrawable(
                        color2,
                        color2,
                        stroke
                    )
                } else {
                    null
                }
            } else {
                textView.setTextColor(Color.WHITE)
                // The label comes from a string resource named after the trimmed, lowercased
                // entry. For example, " Red " looks up wingo_game_bet_result_red.
                textView.text = ResourceUtils.getStringResource(
                    textView.context,
                    "wingo_game_bet_result_${number.trim().lowercase()}"
                )
                // A new oval drawable is created on every bind, which replaces any ball drawable
                // left on a recycled cell.
                textView.background = GradientDrawable()
                    .apply {
                        shape = GradientDrawable.OVAL
                        // This match uses the trimmed entry ignoring case, like the resource
                        // key. Any other name gets the white fill.
                        setColor(
                            Color.parseColor(
                                when (number.trim().uppercase()) {
                                    "RED" -> "#FF5050"
                                    // red
                                    "GREEN" -> "#3CC878"
                                    // green
                                    "VIOLET" -> "#7864FF"
                                    // violet
                                    else -> "#FFFFFF"
                                    // fallback
                                }
                            )
                        )
                    }
            }
        }
    }

    /**
     * This is the holder for the non-grid layout. It only fills in text and sets no sizes of its
     * own.
     */
    class BetInfoViewHolder(
        private val binding: ItemBetInfoBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bindData(data: Pair<String, String>) {
            binding.tvContent.text = Html.fromHtml(data.first)
            StringUtils.setTextWithSeparator(
                binding.tvBet,
                data.second,
                separator = data.second.contains("/").let {
                    if (it) "/" else ","
                }
            )
        }
    }
}
