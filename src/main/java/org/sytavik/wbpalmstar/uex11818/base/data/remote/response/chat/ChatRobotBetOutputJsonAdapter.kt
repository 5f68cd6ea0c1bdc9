/*
 * Converts a JSON object holding betEndTime and three ball-number lists to and from
 * ChatRobotBetOutput. fromJson matches each name against a fixed option table and keeps each
 * decoded value in a local variable. It then builds a default ChatRobotBetOutput and copies over
 * only what the input supplied. toJson writes all four names in the same fixed order. One list
 * adapter serves all three list fields, and each BallNumsList entry inside a list is handled by
 * the adapter the Moshi instance provides for that type.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ChatRobotBetOutputJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChatRobotBetOutput>() {
  /**
   * selectName returns a name's position in this list, so cases 0 to 3 in fromJson must stay in
   * this same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("betEndTime", "ballNums5",
      "ballNums6", "ballNums7")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "betEndTime")

  private val mutableListOfBallNumsListAdapter:
      JsonAdapter<MutableList<ChatRobotBetOutput.BallNumsList>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      ChatRobotBetOutput.BallNumsList::class.java), emptySet(), "ballNums5")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ChatRobotBetOutput").append(')') }

  override fun fromJson(reader: JsonReader): ChatRobotBetOutput {
    // Tracks whether the nullable field was present, so an absent one keeps its default
    var betEndTimeSet = false
    var betEndTime: String? = null
    var ballNums5: MutableList<ChatRobotBetOutput.BallNumsList>? = null
    var ballNums6: MutableList<ChatRobotBetOutput.BallNumsList>? = null
    var ballNums7: MutableList<ChatRobotBetOutput.BallNumsList>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Names not in the option table are skipped together with their values, so extra fields in
      // the input do not stop the parse.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          betEndTime = nullableStringAdapter.fromJson(reader)
          betEndTimeSet = true
        }
        1 -> {
          // A JSON null for any of the three lists raises an error, while an absent key leaves the
          // local null. If a key appears twice, its later value overwrites the earlier one.
          ballNums5 = mutableListOfBallNumsListAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("ballNums5", "ballNums5", reader)
        }
        2 -> {
          ballNums6 = mutableListOfBallNumsListAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("ballNums6", "ballNums6", reader)
        }
        3 -> {
          ballNums7 = mutableListOfBallNumsListAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("ballNums7", "ballNums7", reader)
        }
      }
    }
    reader.endObject()
    val result = ChatRobotBetOutput()
    // With {"betEndTime":null}, the flag is true and null replaces the default. If the key is
    // missing, the constructor's default stays.
    if (betEndTimeSet) result.betEndTime = betEndTime
    // The list fields need no flag: a local that is still null can only mean the key was absent,
    // because a JSON null was already rejected.
    result.ballNums5 = ballNums5 ?: result.ballNums5
    result.ballNums6 = ballNums6 ?: result.ballNums6
    result.ballNums7 = ballNums7 ?: result.ballNums7
    return result
  }

  override fun toJson(writer: JsonWriter, value_: ChatRobotBetOutput?) {
    // A null value is refused outright instead of being written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("betEndTime")
    nullableStringAdapter.toJson(writer, value_.betEndTime)
    writer.name("ballNums5")
    mutableListOfBallNumsListAdapter.toJson(writer, value_.ballNums5)
    writer.name("ballNums6")
    mutableListOfBallNumsListAdapter.toJson(writer, value_.ballNums6)
    writer.name("ballNums7")
    mutableListOfBallNumsListAdapter.toJson(writer, value_.ballNums7)
    writer.endObject()
  }
}
