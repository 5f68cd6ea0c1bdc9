/*
 * Enumerates floating display types, each carrying an integer code.
 */
package lanbezo.zywx.wbpalmstar.uex11818.utils

enum class FloatingType(val type: Int) {
    FLOATING_JACKPOT(0)
}
