/*
 * Serializes UserInviteListEntity, including a nested list of RebateConfigsEntity and an array of
 * strings. The constructor obtains five delegates from Moshi. Two of them are built from
 * reflective type descriptions: a parameterized ArrayList type and a String array type. The Moshi
 * instance supplies whatever adapter it has registered for RebateConfigsEntity, so the nested
 * elements are handled by that adapter. fromJson flags each key it meets and copies only the
 * flagged values onto a new entity. toJson writes all eight keys in a fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.common
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UserInviteListEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserInviteListEntity>() {
  /**
   * The indexes follow this order, from "id" at 0 to "agentShareUrls" at 7, and the when branches
   * in fromJson are keyed to them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "code", "userId", "rebateConfigs", "hyType", "createTime", "regNum", "agentShareUrls")

  /**
   * Four keys share this int delegate: id, userId, hyType and regNum.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "code")

  /**
   * newParameterizedType keeps the element type RebateConfigsEntity that a bare ArrayList class
   * would lose. Moshi therefore knows to build each element with the RebateConfigsEntity adapter.
   */
  private val nullableArrayListOfRebateConfigsEntityAdapter: JsonAdapter<ArrayList<RebateConfigsEntity>?>
      = moshi.adapter(Types.newParameterizedType(ArrayList::class.java, RebateConfigsEntity::class.java),
      emptySet(), "rebateConfigs")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "createTime")

  /**
   * Types.arrayOf describes a String[] type, so the JSON array is read into an Array<String>
   * rather than a List.
   */
  private val nullableArrayOfStringAdapter: JsonAdapter<Array<String>?> =
      moshi.adapter(Types.arrayOf(String::class.java), emptySet(), "agentShareUrls")

  /**
   * 42 = 21 for the prefix + 20 for "UserInviteListEntity" + 1 for ")".
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UserInviteListEntity").append(')')
  }

  override fun fromJson(reader: JsonReader): UserInviteListEntity {
    var id: Int? = null
    var code: String? = null
    var userId: Int? = null
    var rebateConfigs: ArrayList<RebateConfigsEntity>? = null
    var hyType: Int? = null
    var createTime: Long? = null
    var regNum: Int? = null
    var agentShareUrls: Array<String>? = null
    // Each flag records whether its key appeared at all. For example, "rebateConfigs":null sets
    // the flag and assigns null, while leaving the key out keeps the entity's default list.
    var id_set = 0
    var code_set = 0
    var userId_set = 0
    var rebateConfigs_set = 0
    var hyType_set = 0
    var createTime_set = 0
    var regNum_set = 0
    var agentShareUrls_set = 0

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableIntAdapter.fromJson(reader)
          id_set = 1
        }
        1 -> {
          code = nullableStringAdapter.fromJson(reader)
          code_set = 1
        }
        2 -> {
          userId = nullableIntAdapter.fromJson(reader)
          userId_set = 1
        }
        3 -> {
          // The whole nested array is consumed by the list delegate before the loop continues, so
          // the reader sits at the next key afterward.
          rebateConfigs = nullableArrayListOfRebateConfigsEntityAdapter.fromJson(reader)
          rebateConfigs_set = 1
        }
        4 -> {
          hyType = nullableIntAdapter.fromJson(reader)
          hyType_set = 1
        }
        5 -> {
          createTime = nullableLongAdapter.fromJson(reader)
          createTime_set = 1
        }
        6 -> {
          regNum = nullableIntAdapter.fromJson(reader)
          regNum_set = 1
        }
        7 -> {
          agentShareUrls = nullableArrayOfStringAdapter.fromJson(reader)
          agentShareUrls_set = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown key is skipped together with its value, even a nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only the flagged properties are assigned, so the entity's constructor defaults matter for
    // every key the JSON leaves out.
    val result = UserInviteListEntity()
    if (id_set != 0) {
      result.id = id
    }
    if (code_set != 0) {
      result.code = code
    }
    if (userId_set != 0) {
      result.userId = userId
    }
    if (rebateConfigs_set != 0) {
      result.rebateConfigs = rebateConfigs
    }
    if (hyType_set != 0) {
      result.hyType = hyType
    }
    if (createTime_set != 0) {
      result.createTime = createTime
    }
    if (regNum_set != 0) {
      result.regNum = regNum
    }
    if (agentShareUrls_set != 0) {
      result.agentShareUrls = agentShareUrls
    }
    return result
  }

  /**
   * A non-null entity always produces all eight names. The nested list and the string array are
   * written by the same delegates that read them.
   */
  override fun toJson(writer: JsonWriter, value_: UserInviteListEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.name("userId")
    nullableIntAdapter.toJson(writer, value_.userId)
    writer.name("rebateConfigs")
    nullableArrayListOfRebateConfigsEntityAdapter.toJson(writer, value_.rebateConfigs)
    writer.name("hyType")
    nullableIntAdapter.toJson(writer, value_.hyType)
    writer.name("createTime")
    nullableLongAdapter.toJson(writer, value_.createTime)
    writer.name("regNum")
    nullableIntAdapter.toJson(writer, value_.regNum)
    writer.name("agentShareUrls")
    nullableArrayOfStringAdapter.toJson(writer, value_.agentShareUrls)
    writer.endObject()
  }
}
