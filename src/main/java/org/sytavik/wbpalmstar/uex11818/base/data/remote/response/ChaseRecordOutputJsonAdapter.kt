/*
 * Converts between a JSON object holding a rows array plus total, success, msg and code, and a
 * ChaseRecordOutput. Reading collects each recognised key and its presence flag in one pass and
 * skips everything else. It then assigns only the present keys onto a new no-argument instance.
 * Writing emits all five keys in options order. Rows are decoded element by element by the adapter
 * Moshi resolves for List<ChaseRecordOutput.RowsData>.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class ChaseRecordOutputJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChaseRecordOutput>() {
  /**
   * Indices 0 to 4 here drive the when branches, and -1 marks an unlisted key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rows", "total", "success", "msg",
      "code")

  private val nullableMutableListOfRowsDataAdapter:
      JsonAdapter<MutableList<ChaseRecordOutput.RowsData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ChaseRecordOutput.RowsData::class.java), emptySet(), "rows")

  /**
   * This boxed adapter is reused for total and code, so each of them can hold null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "total")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  public override fun fromJson(reader: JsonReader): ChaseRecordOutput {
    var rows: MutableList<ChaseRecordOutput.RowsData>? = null
    var total: Int? = null
    var success: Boolean? = null
    var msg: String? = null
    var code: Int? = null
    // For example, {"rows":[],"code":0} sets rows_set and code_set to 1. rows becomes an empty
    // list and code becomes 0, while total, success and msg keep their defaults.
    var rows_set: Int = 0
    var total_set: Int = 0
    var success_set: Int = 0
    var msg_set: Int = 0
    var code_set: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          rows = nullableMutableListOfRowsDataAdapter.fromJson(reader)
          rows_set = 1
        }
        1 -> {
          total = nullableIntAdapter.fromJson(reader)
          total_set = 1
        }
        2 -> {
          success = nullableBooleanAdapter.fromJson(reader)
          success_set = 1
        }
        3 -> {
          msg = nullableStringAdapter.fromJson(reader)
          msg_set = 1
        }
        4 -> {
          code = nullableIntAdapter.fromJson(reader)
          code_set = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skips the value of an unknown key whatever its shape, so extra fields in a response do
          // not stop parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = ChaseRecordOutput()
    if (rows_set != 0) {
      result.rows = rows
    }
    if (total_set != 0) {
      result.total = total
    }
    if (success_set != 0) {
      result.success = success
    }
    if (msg_set != 0) {
      result.msg = msg
    }
    if (code_set != 0) {
      result.code = code
    }
    return result
  }

  /**
   * A null root throws. Callers needing null support must wrap this adapter with nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value_: ChaseRecordOutput?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rows")
    nullableMutableListOfRowsDataAdapter.toJson(writer, value_.rows)
    writer.name("total")
    nullableIntAdapter.toJson(writer, value_.total)
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("code")
    nullableIntAdapter.toJson(writer, value_.code)
    writer.endObject()
  }

  /**
   * The capacity of 39 equals 21 for the prefix, 17 for the type name and 1 for the closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ChaseRecordOutput").append(')') }

}
