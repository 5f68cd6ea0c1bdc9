/*
 * Maps TimelineOutput.UserNotice to and from a flat JSON object of thirteen keys using Moshi.
 * Three shared boxed adapters cover the field types: Long, String and Int. fromJson reads each
 * recognised key into a local and sets a matching presence flag, skipping any other key. It then
 * creates the object with its no-argument constructor and copies in only the fields whose keys
 * appeared, so absent keys keep the class defaults while explicit nulls overwrite them. toJson
 * writes all thirteen keys in the same fixed order as the options table.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TimelineOutput_UserNoticeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TimelineOutput.UserNotice>() {
  /**
   * The index of each name is what selectName returns: "id" is 0 and "popupType" is 12. Inserting
   * a name shifts every later branch in the when.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "userId", "userName",
      "addDate", "title", "content", "isRead", "noticeType", "msgShowType", "platformId",
      "operatorName", "popupAmount", "popupType")

  /**
   * Used for id, userId and addDate; being boxed, it reads a JSON null as null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

  /**
   * Used for userName, title, content and operatorName.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "userName")

  /**
   * Used for isRead, noticeType, msgShowType, platformId, popupAmount and popupType; a JSON number
   * with a fractional part is rejected by Moshi's Int handling.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "isRead")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("TimelineOutput.UserNotice").append(')')
  }

  override fun fromJson(reader: JsonReader): TimelineOutput.UserNotice {
    var id: Long? = null
    // Every field gets a local plus a *Set flag, because the value alone cannot tell a missing key
    // apart from a key explicitly set to null.
    var idSet: Int = 0
    var userId: Long? = null
    var userIdSet: Int = 0
    var userName: String? = null
    var userNameSet: Int = 0
    var addDate: Long? = null
    var addDateSet: Int = 0
    var title: String? = null
    var titleSet: Int = 0
    var content: String? = null
    var contentSet: Int = 0
    var isRead: Int? = null
    var isReadSet: Int = 0
    var noticeType: Int? = null
    var noticeTypeSet: Int = 0
    var msgShowType: Int? = null
    var msgShowTypeSet: Int = 0
    var platformId: Int? = null
    var platformIdSet: Int = 0
    var operatorName: String? = null
    var operatorNameSet: Int = 0
    var popupAmount: Int? = null
    var popupAmountSet: Int = 0
    var popupType: Int? = null
    var popupTypeSet: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName consumes the name when it matches one of the options and returns its index;
      // otherwise it returns -1 and leaves the name to be skipped.
      when (reader.selectName(options)) {
        0 -> {
          id = nullableLongAdapter.fromJson(reader)
          idSet = 1
        }
        1 -> {
          userId = nullableLongAdapter.fromJson(reader)
          userIdSet = 1
        }
        2 -> {
          userName = nullableStringAdapter.fromJson(reader)
          userNameSet = 1
        }
        3 -> {
          addDate = nullableLongAdapter.fromJson(reader)
          addDateSet = 1
        }
        4 -> {
          title = nullableStringAdapter.fromJson(reader)
          titleSet = 1
        }
        5 -> {
          content = nullableStringAdapter.fromJson(reader)
          contentSet = 1
        }
        6 -> {
          isRead = nullableIntAdapter.fromJson(reader)
          isReadSet = 1
        }
        7 -> {
          noticeType = nullableIntAdapter.fromJson(reader)
          noticeTypeSet = 1
        }
        8 -> {
          msgShowType = nullableIntAdapter.fromJson(reader)
          msgShowTypeSet = 1
        }
        9 -> {
          platformId = nullableIntAdapter.fromJson(reader)
          platformIdSet = 1
        }
        10 -> {
          operatorName = nullableStringAdapter.fromJson(reader)
          operatorNameSet = 1
        }
        11 -> {
          popupAmount = nullableIntAdapter.fromJson(reader)
          popupAmountSet = 1
        }
        12 -> {
          popupType = nullableIntAdapter.fromJson(reader)
          popupTypeSet = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are dropped so that new server fields do not break parsing; a repeated
          // known key simply overwrites the earlier value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Fields are assigned after construction, so the class must have a no-argument constructor and
    // mutable properties. For example, {"id":7,"title":null} sets id to 7 and title to null, and
    // the other eleven fields keep their constructor values.
    return TimelineOutput.UserNotice().apply {
      if (idSet == 1) {
      this.id = id
      }
      if (userIdSet == 1) {
      this.userId = userId
      }
      if (userNameSet == 1) {
      this.userName = userName
      }
      if (addDateSet == 1) {
      this.addDate = addDate
      }
      if (titleSet == 1) {
      this.title = title
      }
      if (contentSet == 1) {
      this.content = content
      }
      if (isReadSet == 1) {
      this.isRead = isRead
      }
      if (noticeTypeSet == 1) {
      this.noticeType = noticeType
      }
      if (msgShowTypeSet == 1) {
      this.msgShowType = msgShowType
      }
      if (platformIdSet == 1) {
      this.platformId = platformId
      }
      if (operatorNameSet == 1) {
      this.operatorName = operatorName
      }
      if (popupAmountSet == 1) {
      this.popupAmount = popupAmount
      }
      if (popupTypeSet == 1) {
      this.popupType = popupType
      }
    }
  }

  /**
   * A null value throws; callers wanting null support must use nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: TimelineOutput.UserNotice?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written on each call, including those whose value is null.
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("userId")
    nullableLongAdapter.toJson(writer, value_.userId)
    writer.name("userName")
    nullableStringAdapter.toJson(writer, value_.userName)
    writer.name("addDate")
    nullableLongAdapter.toJson(writer, value_.addDate)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("content")
    nullableStringAdapter.toJson(writer, value_.content)
    writer.name("isRead")
    nullableIntAdapter.toJson(writer, value_.isRead)
    writer.name("noticeType")
    nullableIntAdapter.toJson(writer, value_.noticeType)
    writer.name("msgShowType")
    nullableIntAdapter.toJson(writer, value_.msgShowType)
    writer.name("platformId")
    nullableIntAdapter.toJson(writer, value_.platformId)
    writer.name("operatorName")
    nullableStringAdapter.toJson(writer, value_.operatorName)
    writer.name("popupAmount")
    nullableIntAdapter.toJson(writer, value_.popupAmount)
    writer.name("popupType")
    nullableIntAdapter.toJson(writer, value_.popupType)
    writer.endObject()
  }
}
