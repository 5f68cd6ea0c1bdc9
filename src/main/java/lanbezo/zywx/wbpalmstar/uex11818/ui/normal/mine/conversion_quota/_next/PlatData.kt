/*
 * One row of a conversion-quota list: its kind, which defaults to ITEM, plus an optional game
 * category and quota data, both null until assigned.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.conversion_quota._next

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ConversionQuotaData
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

class PlatData {
  var gameCategory: ThirdGameOutput.GameCategory? = null
  var type = Type.ITEM
  var quotaData: ConversionQuotaData? = null

  enum class Type {
    TITLE,
    ITEM
  }
}
