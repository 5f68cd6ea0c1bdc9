package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** The user's quests and rewards ("t"). */
class QuestInfoData(
    val t: QuestInfoListData? = null
) : BaseResponseData()
