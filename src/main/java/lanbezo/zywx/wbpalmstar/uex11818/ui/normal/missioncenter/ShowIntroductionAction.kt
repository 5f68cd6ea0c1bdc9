/*
 * Opens an introduction dialog for the quest on the activity's fragment manager with no tag; if
 * the quest has no introduction, an empty string is passed instead.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import introduction.IntroductionDialog
import lanbezo.zywx.wbpalmstar.uex11818.model.data.response.QuestInfoDetailData

private class ShowIntroductionAction(
    private val data: QuestInfoDetailData,
    private val activity: MissionCenterActivity
) : Function0<Unit>{

    override fun invoke() {
        IntroductionDialog.newInstance(data.introduction ?: "").show(activity.supportFragmentManager, null)
    }
}
