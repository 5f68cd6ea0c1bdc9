/*
 * Gives the VIP privilege carousel its visible entries from the stored VIP data, or an empty list
 * when there is none.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip

import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.VipPrivilege

/** Returns sorted visible privileges for the carousel. */
internal object VisiblePrivilegesProvider : () -> List<VipPrivilege> {
    /**
     * Keeps entries with status "1" and vipId other than "0", then sorts them numerically by
     * vipId, so "10" follows "2". Missing data or a missing list yields an empty list, and a vipId
     * that is not a number makes toLong throw.
     */
    override operator fun invoke() = UserDataManager.getVipData()?.vipPrivilegeList?.let { list ->
        list.filter { privilege ->
            privilege.vipId != "0" && privilege.status == "1"
        }.sortedBy { privilege ->
            privilege.vipId.toLong()
        }
    } ?: emptyList()
}
