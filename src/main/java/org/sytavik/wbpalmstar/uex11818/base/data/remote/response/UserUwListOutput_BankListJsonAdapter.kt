/*
 * Converts between JSON objects describing one bank entry and UserUwListOutput.BankList, which has
 * eight nullable string fields, a non-null isSelected flag and a nullable defaultStatus number.
 * fromJson walks the object once and matches each key through options. It then builds the result
 * from a default BankList, overwriting only the properties whose keys appeared. One string adapter
 * is shared by all eight string properties, so they all parse the same way, and toJson always
 * emits the ten keys in options order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserUwListOutput_BankListJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserUwListOutput.BankList>() {
  /**
   * The when branches in fromJson depend on this order: index 8 is isSelected and 9 is
   * defaultStatus, so any change here must be mirrored there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "userId", "userName",
      "uwType", "bankName", "subAddress", "accountNo", "addTime", "isSelected", "defaultStatus")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * Requested with the primitive Boolean class, unlike the nullable adapters in this file, which
   * use the boxed classes; fromJson still checks its result for null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "isSelected")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "defaultStatus")

  override fun fromJson(reader: JsonReader): UserUwListOutput.BankList {
    var id: String? = null
    var idSet = false
    var userId: String? = null
    var userIdSet = false
    var userName: String? = null
    var userNameSet = false
    var uwType: String? = null
    var uwTypeSet = false
    var bankName: String? = null
    var bankNameSet = false
    var subAddress: String? = null
    var subAddressSet = false
    var accountNo: String? = null
    var accountNoSet = false
    var addTime: String? = null
    var addTimeSet = false
    // isSelected has no Set flag, so null here means the key never appeared, because an explicit
    // JSON null is rejected in branch 8 rather than stored.
    var isSelected: Boolean? = null
    var defaultStatus: Int? = null
    var defaultStatusSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          idSet = true
        }
        1 -> {
          userId = nullableStringAdapter.fromJson(reader)
          userIdSet = true
        }
        2 -> {
          userName = nullableStringAdapter.fromJson(reader)
          userNameSet = true
        }
        3 -> {
          uwType = nullableStringAdapter.fromJson(reader)
          uwTypeSet = true
        }
        4 -> {
          bankName = nullableStringAdapter.fromJson(reader)
          bankNameSet = true
        }
        5 -> {
          subAddress = nullableStringAdapter.fromJson(reader)
          subAddressSet = true
        }
        6 -> {
          accountNo = nullableStringAdapter.fromJson(reader)
          accountNoSet = true
        }
        7 -> {
          addTime = nullableStringAdapter.fromJson(reader)
          addTimeSet = true
        }
        8 -> {
          // A JSON null for isSelected ends parsing with the exception built by
          // Util.unexpectedNull, which names the property and the reader's path, instead of
          // storing null in a non-null Boolean.
          isSelected = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSelected",
              "isSelected", reader)
        }
        9 -> {
          defaultStatus = nullableIntAdapter.fromJson(reader)
          defaultStatusSet = true
        }
      }
    }
    reader.endObject()
    // Only properties present in the JSON overwrite the defaults.
    val result = UserUwListOutput.BankList()
    // A string key that is present with a null value clears the default; for example,
    // {"bankName":null} gives bankName null whatever BankList() starts with.
    if (idSet) result.id = id
    if (userIdSet) result.userId = userId
    if (userNameSet) result.userName = userName
    if (uwTypeSet) result.uwType = uwType
    if (bankNameSet) result.bankName = bankName
    if (subAddressSet) result.subAddress = subAddress
    if (accountNoSet) result.accountNo = accountNo
    if (addTimeSet) result.addTime = addTime
    // Falls back to the value BankList() was constructed with when the key was absent, so
    // {"id":"7"} keeps the default isSelected while {"isSelected":true} sets it.
    result.isSelected = isSelected ?: result.isSelected
    if (defaultStatusSet) result.defaultStatus = defaultStatus
    return result
  }

  override fun toJson(writer: JsonWriter, value_: UserUwListOutput.BankList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("userName")
    nullableStringAdapter.toJson(writer, value_.userName)
    writer.name("uwType")
    nullableStringAdapter.toJson(writer, value_.uwType)
    writer.name("bankName")
    nullableStringAdapter.toJson(writer, value_.bankName)
    writer.name("subAddress")
    nullableStringAdapter.toJson(writer, value_.subAddress)
    writer.name("accountNo")
    nullableStringAdapter.toJson(writer, value_.accountNo)
    writer.name("addTime")
    nullableStringAdapter.toJson(writer, value_.addTime)
    writer.name("isSelected")
    booleanAdapter.toJson(writer, value_.isSelected)
    writer.name("defaultStatus")
    nullableIntAdapter.toJson(writer, value_.defaultStatus)
    writer.endObject()
  }

  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("UserUwListOutput.BankList").append(')') }
}
