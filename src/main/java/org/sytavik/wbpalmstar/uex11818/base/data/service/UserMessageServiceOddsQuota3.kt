/*
 * Applies freshly loaded odds and quota data to PlayManager, flags that odds need refreshing, and
 * logs one play's odds before and after the update. Any exception raised inside is printed rather
 * than rethrown, so the caller carries on.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.service

import android.util.Log
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PlayManager
import org.sytavik.wbpalmstar.uex11818.base.network.result.odd_and_quota.OddsAndQuotaData

internal class UserMessageServiceOddsQuota3(
    private val version: String,
) {

    suspend operator fun invoke(data: OddsAndQuotaData?) {
        try {
            // This is set even when data is null, so every call requests a refresh.
            PlayManager.needUpdateOdds = true
            // The play with id 1833967 is logged to trace odds changes
            val com = data?.playComList?.firstOrNull { it.id == 1833967L }
            Log.d("UserMessageService", "Api OddsQuota => ${com?.comCateName} ${com?.plays} ${com?.odds}")
            val oldCom = PlayManager.mOddsAndQuotaData?.playComList?.firstOrNull { it.id == 1833967L }
            Log.d("UserMessageService", "Old OddsQuota => ${oldCom?.odds}")
            Log.d("UserMessageService", "($version) => OddsQuota updated")
            // A null result leaves the stored data as it was; the update also receives the current
            // login state.
            if (data != null) {
                PlayManager.updateUpdateOddAndQuotaData(data, LoginManager.isLogin())
            }
            val newCom = PlayManager.mOddsAndQuotaData?.playComList?.firstOrNull { it.id == 1833967L }
            Log.d("UserMessageService", "New OddsQuota => ${newCom?.odds}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
