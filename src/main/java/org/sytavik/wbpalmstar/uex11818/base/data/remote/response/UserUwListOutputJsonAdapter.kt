/*
 * Converts between JSON objects with the keys rows, success, msg and code and UserUwListOutput
 * instances. It builds one Moshi adapter per property type in the constructor and reuses it on
 * every call. fromJson matches keys by index through options and records which keys appeared, then
 * copies only those onto a freshly constructed default instance. toJson writes all four keys in a
 * fixed order. Each element of rows is handed to whatever adapter Moshi resolves for
 * UserUwListOutput.BankList.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UserUwListOutputJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserUwListOutput>() {
  /**
   * Each position here is a branch number in fromJson, so reordering or inserting a name means
   * renumbering the matching when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rows", "success", "msg", "code")

  private val nullableMutableListOfBankListAdapter:
      JsonAdapter<MutableList<UserUwListOutput.BankList>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      UserUwListOutput.BankList::class.java), emptySet(), "rows")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "msg")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "code")

  override fun fromJson(reader: JsonReader): UserUwListOutput {
    var rows: MutableList<UserUwListOutput.BankList>? = null
    // Each Set flag tells an absent key, which keeps the constructor default, apart from an
    // explicit JSON null, which overwrites the default with null.
    var rowsSet = false
    var success: Boolean? = null
    var successSet = false
    var msg: String? = null
    var msgSet = false
    var code: Int? = null
    var codeSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options or -1, and a repeated key is read again so the
      // last value wins. For example, {"code":200,"extra":[1],"rows":null} sets code to 200, skips
      // extra together with its whole array, sets rows to null, and leaves success and msg at
      // their defaults.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          rows = nullableMutableListOfBankListAdapter.fromJson(reader)
          rowsSet = true
        }
        1 -> {
          success = nullableBooleanAdapter.fromJson(reader)
          successSet = true
        }
        2 -> {
          msg = nullableStringAdapter.fromJson(reader)
          msgSet = true
        }
        3 -> {
          code = nullableIntAdapter.fromJson(reader)
          codeSet = true
        }
      }
    }
    reader.endObject()
    // Only properties present in the JSON overwrite the defaults.
    val result = UserUwListOutput()
    if (rowsSet) result.rows = rows
    if (successSet) result.success = success
    if (msgSet) result.msg = msg
    if (codeSet) result.code = code
    return result
  }

  override fun toJson(writer: JsonWriter, value_: UserUwListOutput?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rows")
    nullableMutableListOfBankListAdapter.toJson(writer, value_.rows)
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("code")
    nullableIntAdapter.toJson(writer, value_.code)
    writer.endObject()
  }

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("UserUwListOutput").append(')') }
}
