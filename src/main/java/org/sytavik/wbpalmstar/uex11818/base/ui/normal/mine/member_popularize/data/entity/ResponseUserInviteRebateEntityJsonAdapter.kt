/*
 * Converts a ResponseUserInviteRebateEntity to and from JSON, mapping the JSON key t to the
 * constructor property userInviteRebateEntity and reading success, msg and code as optional
 * values. Unlike the other three, t is required: fromJson throws if it is null or absent. success,
 * msg and code are assigned after construction, and only when present. toJson writes t first, then
 * the three optional keys.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResponseUserInviteRebateEntityJsonAdapter(moshi: Moshi) : JsonAdapter<ResponseUserInviteRebateEntity>() {
  private val options: JsonReader.Options = JsonReader.Options.of("t", "success", "msg", "code")

  /**
   * This adapter is typed as non-nullable, because a null result for t is rejected by the checks
   * in fromJson rather than stored.
   */
  private val userInviteRebateEntityAdapter: JsonAdapter<UserInviteRebateEntity> =
      moshi.adapter(UserInviteRebateEntity::class.java, emptySet(), "userInviteRebateEntity")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "msg")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "code")

  override fun fromJson(reader: JsonReader): ResponseUserInviteRebateEntity {
    // No presence flag is needed for t: a null here after the loop can only mean the key never
    // appeared.
    var userInviteRebateEntity: UserInviteRebateEntity? = null
    var success_: Boolean? = null
    var msg_: String? = null
    var code_: Int? = null
    // Only properties present in the JSON overwrite the entity's defaults.
    var success_true = false
    var msg_true = false
    var code_true = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit "t": null fails here with an error that names both the property and the JSON
        // key t.
        0 -> {
            userInviteRebateEntity = userInviteRebateEntityAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("userInviteRebateEntity",
                    "t",
                    reader)
        }
        1 -> {
            success_ = nullableBooleanAdapter.fromJson(reader)
            success_true = true
        }
        2 -> {
            msg_ = nullableStringAdapter.fromJson(reader)
            msg_true = true
        }
        3 -> {
            code_ = nullableIntAdapter.fromJson(reader)
            code_true = true
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // t is the one constructor argument. If the key was missing, missingProperty is thrown after
    // the whole object has already been read.
    val result = ResponseUserInviteRebateEntity(
        userInviteRebateEntity = userInviteRebateEntity ?: throw Util.missingProperty(
        "userInviteRebateEntity", "t", reader)
    )
    if (success_true) {
      result.success = success_
    }
    if (msg_true) {
      result.msg = msg_
    }
    if (code_true) {
      result.code = code_
    }
    return result
  }

  /**
   * The value under t is written with the non-nullable adapter, so it is expected to be non-null
   * whenever a value is serialized.
   */
  override fun toJson(writer: JsonWriter, value_: ResponseUserInviteRebateEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("t")
    userInviteRebateEntityAdapter.toJson(writer, value_.userInviteRebateEntity)
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("code")
    nullableIntAdapter.toJson(writer, value_.code)
    writer.endObject()
  }

  /**
   * 52 is 21 for the prefix plus 30 for the entity name plus 1 for the parenthesis.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("ResponseUserInviteRebateEntity").append(')') }
}
