/*
 * Captures one quest detail, so that a later call shows that same detail again through the
 * activity's showQuestDetail.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import lanbezo.zywx.wbpalmstar.uex11818.model.data.response.QuestInfoDetailData

private class ReloadDetailAction(
    private val activity: MissionCenterActivity,
    private val data: QuestInfoDetailData
) : Function0<Unit>{

    override fun invoke() {
        activity.showQuestDetail(data)
    }
}
