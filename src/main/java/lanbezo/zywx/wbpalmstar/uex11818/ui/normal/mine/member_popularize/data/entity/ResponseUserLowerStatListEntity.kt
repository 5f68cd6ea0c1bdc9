package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity

import com.squareup.moshi.JsonClass
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common.UserLowerStatEntity
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** Reply of the lower members' totals: t holds them. */
@JsonClass(generateAdapter = true)
class ResponseUserLowerStatListEntity : BaseOutput() {
    var t: UserLowerStatEntity? = null
}
