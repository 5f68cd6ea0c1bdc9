/*
 * Supplies a new VipLevelAdapter instance each time it is invoked.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip

/** Creates default VipLevelAdapter. */
internal object DefaultAdapterFactory : () -> VipLevelAdapter {
    override operator fun invoke() = VipLevelAdapter()
}
