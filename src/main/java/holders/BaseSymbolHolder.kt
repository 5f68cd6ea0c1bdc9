package holders

import android.view.ViewGroup
import android.widget.ImageView

/** A character of a jackpot amount that is no digit, such as "." or ",". */
data class SymbolData(val symbol: String)

/** A separator between the digit columns of a jackpot counter. */
abstract class BaseSymbolHolder {

    /** Makes the separator's view, [height] px high. */
    abstract fun createView(viewGroup: ViewGroup, height: Int): ImageView

    /** Shows the separator [data]. */
    abstract fun bindSymbol(data: SymbolData)
}
