package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity

import com.squareup.moshi.JsonClass
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common.UserLowerReportEntity
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** A page of the commission report: rows and the report's total row count. */
@JsonClass(generateAdapter = true)
class ResponseUserLowerReportListEntity : BaseOutput() {
    var rows: ArrayList<UserLowerReportEntity>? = null
    var total: Int? = null
}
