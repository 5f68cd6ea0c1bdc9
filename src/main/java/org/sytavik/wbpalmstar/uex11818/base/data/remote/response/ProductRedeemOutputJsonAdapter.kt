/*
 * Moshi adapter that turns a JSON object with keys rows, success, msg and code into a
 * ProductRedeemOutput and back. fromJson reads each known key through a nullable adapter for its
 * type and skips any other key. It then builds the object and sets the inherited success, msg and
 * code only for keys that appeared. mask0 records whether rows was read. When rows is absent, a
 * reflective constructor that takes the mask is looked up once and cached in constructorRef, so
 * that rows gets its Kotlin default. toJson writes all four keys in a fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProductRedeemOutputJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProductRedeemOutput>() {
  /**
   * The index of each name here is the branch number that selectName returns in fromJson, so
   * reordering it changes which field is read.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rows", "success", "msg", "code")

  private val nullableListOfProductRedeemAdapter: JsonAdapter<List<ProductRedeem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProductRedeem::class.java),
      emptySet(), "rows")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "code")

  /**
   * Filled on first use. Threads that race may each look up the constructor, and either result can
   * be stored.
   */
  @Volatile
  private var constructorRef: Constructor<ProductRedeemOutput>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ProductRedeemOutput").append(')') }

  override fun fromJson(reader: JsonReader): ProductRedeemOutput {
    var rows: List<ProductRedeem>? = null
    var success: Boolean? = null
    var successSet = false
    var msg: String? = null
    var msgSet = false
    var code: Int? = null
    var codeSet = false
    // Bit 0 stands for rows, and a set bit means "use the default". For example, {"rows":[]}
    // clears it to 0xfffffffe, which selects the plain constructor.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          rows = nullableListOfProductRedeemAdapter.fromJson(reader)
          mask0 = 0xfffffffe.toInt()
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
        -1 -> {
          // An unknown key returns -1. Both the name and its value are skipped so that the reader
          // stays on the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = if (mask0 == 0xfffffffe.toInt()) {
      ProductRedeemOutput(rows = rows)
    } else {
      // Here rows was missing. The mask (-1) and the null marker make the constructor apply the
      // default for rows.
      val localConstructor: Constructor<ProductRedeemOutput> = this.constructorRef ?:
          ProductRedeemOutput::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          rows,
          mask0,
          null
      )
    }
    // Inherited properties are only overwritten when present in the JSON
    if (successSet) result.success = success
    if (msgSet) result.msg = msg
    if (codeSet) result.code = code
    return result
  }

  /**
   * A null value throws instead of writing JSON null. Callers that need null must use nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ProductRedeemOutput?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rows")
    nullableListOfProductRedeemAdapter.toJson(writer, value_.rows)
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("code")
    nullableIntAdapter.toJson(writer, value_.code)
    writer.endObject()
  }
}
