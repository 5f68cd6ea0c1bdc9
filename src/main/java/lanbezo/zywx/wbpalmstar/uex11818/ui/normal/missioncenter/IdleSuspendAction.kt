/*
 * A suspend callback that accepts any value, including null, and ignores it.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

class IdleSuspendAction : suspend (Any?) -> Unit {

    // Intentionally does nothing.
    override suspend fun invoke(value: Any?) {
    }
}
