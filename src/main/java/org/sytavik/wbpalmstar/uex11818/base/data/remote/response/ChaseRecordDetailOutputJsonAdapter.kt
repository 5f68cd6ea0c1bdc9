/*
 * Converts between a JSON object with keys t, total, success, msg and code and a
 * ChaseRecordDetailOutput. fromJson reads the object in one pass, notes which keys appeared, and
 * then sets only those properties on a new instance. toJson writes all five keys in a fixed order
 * through the same adapters.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class ChaseRecordDetailOutputJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChaseRecordDetailOutput>() {
  /**
   * selectName returns a key's position in this list, so the order must match the when branches
   * below. A name that is not listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("t", "total", "success", "msg",
      "code")

  private val nullableRowsDataAdapter: JsonAdapter<ChaseRecordDetailOutput.RowsData?> =
      moshi.adapter(ChaseRecordDetailOutput.RowsData::class.java, emptySet(), "t")

  /**
   * The boxed Integer type lets a JSON null decode to null. This one adapter serves both total and
   * code.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "total")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  public override fun fromJson(reader: JsonReader): ChaseRecordDetailOutput {
    var t_: ChaseRecordDetailOutput.RowsData? = null
    var total: Int? = null
    var success: Boolean? = null
    var msg: String? = null
    var code: Int? = null
    // Each _set flag tells a missing key apart from an explicit null. {"msg":null} assigns null,
    // while an absent msg leaves the constructor's default in place.
    var t_set: Int = 0
    var total_set: Int = 0
    var success_set: Int = 0
    var msg_set: Int = 0
    var code_set: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          t_ = nullableRowsDataAdapter.fromJson(reader)
          t_set = 1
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
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace so that the caller's reader sits just past this object.
    reader.endObject()
    val result = ChaseRecordDetailOutput()
    if (t_set != 0) {
      result.t = t_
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
   * A null root throws instead of being written as JSON null. Every property, null or not, is
   * passed to its adapter.
   */
  public override fun toJson(writer: JsonWriter, value_: ChaseRecordDetailOutput?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("t")
    nullableRowsDataAdapter.toJson(writer, value_.t)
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
   * The capacity of 45 is the exact length: 21 for the prefix, 23 for the type name and 1 for the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("ChaseRecordDetailOutput").append(')') }

}
