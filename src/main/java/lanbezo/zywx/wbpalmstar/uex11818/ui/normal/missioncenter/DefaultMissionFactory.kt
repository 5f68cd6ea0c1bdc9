/*
 * Hands out a new MissionCenterHelper on every call rather than a shared one.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import mission.MissionCenterHelper

private object DefaultMissionFactory : Function0<MissionCenterHelper> {

    override fun invoke(): MissionCenterHelper {
        return MissionCenterHelper()
    }
}
