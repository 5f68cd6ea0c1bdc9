/*
 * Returns the same title list given at construction on each call.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent

internal class TabTitlesSupplier(private val titles: List<String>) : () -> List<String> {
    override fun invoke(): List<String> = titles
}
