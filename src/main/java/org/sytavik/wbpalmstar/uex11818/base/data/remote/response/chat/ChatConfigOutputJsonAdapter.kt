/*
 * Converts ChatConfigOutput to and from JSON with Moshi, one property at a time. fromJson matches
 * each key against a fixed options table and uses the resulting index to pick a branch. Each
 * branch stores the value in a local variable and raises a matching flag. Only flagged properties
 * are then copied onto a freshly constructed ChatConfigOutput. toJson writes all 22 keys in that
 * same table order. Both directions share the per-type delegate adapters, which are built once
 * from the supplied Moshi when the adapter is constructed.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RedPack
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput.Role
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput.Room

class ChatConfigOutputJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChatConfigOutput>() {
    /**
     * The position of each name is the index that selectName returns and that the when in fromJson
     * switches on; "role" is 0, "room" is 6 and "code" is 21. Inserting or reordering a name
     * without renumbering the branches would send values into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("role", "fk", "nickName",
        "likeCount", "roleList", "packetList", "room", "token", "sid", "pushBet", "setted",
        "balance", "serviceGroupChatOpen", "chatUserId", "iconUrl", "followerCount", "status",
        "chatSpeak", "servicePrvChatOpen", "success", "msg", "code")

    /**
     * The empty set means no qualifier annotations. The last argument only labels this lookup, so
     * the adapter is still a plain Role adapter.
     */
    private val nullableRoleAdapter: JsonAdapter<Role?> = moshi.adapter(Role::class.java, emptySet(),
        "role")

    /**
     * This one String adapter is shared by all ten string properties, not only fk.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "fk")

    /**
     * javaObjectType asks for the boxed Integer adapter, so a JSON null can become a Kotlin null.
     * It is shared by likeCount, serviceGroupChatOpen, followerCount and code.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "likeCount")

    /**
     * Types.newParameterizedType builds the generic type MutableList<Role>. This makes Moshi
     * decode each element with the Role adapter instead of reading untyped maps.
     */
    private val nullableMutableListOfRoleAdapter: JsonAdapter<MutableList<Role>?> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, Role::class.java),
            emptySet(), "roleList")

    private val nullableMutableListOfRedPackAdapter:
            JsonAdapter<MutableList<RedPack>?> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, RedPack::class.java),
            emptySet(), "packetList")

    private val nullableRoomAdapter: JsonAdapter<Room?> = moshi.adapter(Room::class.java,
        emptySet(), "room")

    /**
     * As with the Int adapter, the boxed types let Double, Long and Boolean values come back as
     * null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "balance")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "chatUserId")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "chatSpeak")

    /**
     * Reads one JSON object and returns it as a ChatConfigOutput. It throws if the next token is
     * not an object.
     */
    override fun fromJson(reader: JsonReader): ChatConfigOutput {
        reader.beginObject()
        // Each value is paired with a Set flag so that a missing key can be told apart from a key
        // whose value is null. A missing key keeps the constructor's default, while an explicit
        // null overwrites it with null.
        var role: Role? = null
        var roleSet: Boolean = false
        var fk: String? = null
        var fkSet: Boolean = false
        var nickName: String? = null
        var nickNameSet: Boolean = false
        var likeCount: Int? = null
        var likeCountSet: Boolean = false
        var roleList: MutableList<Role>? = null
        var roleListSet: Boolean = false
        var packetList: MutableList<RedPack>? = null
        var packetListSet: Boolean = false
        var room: Room? = null
        var roomSet: Boolean = false
        var token: String? = null
        var tokenSet: Boolean = false
        var sid: String? = null
        var sidSet: Boolean = false
        var pushBet: String? = null
        var pushBetSet: Boolean = false
        var setted: String? = null
        var settedSet: Boolean = false
        var balance: Double? = null
        var balanceSet: Boolean = false
        var serviceGroupChatOpen: Int? = null
        var serviceGroupChatOpenSet: Boolean = false
        var chatUserId: Long? = null
        var chatUserIdSet: Boolean = false
        var iconUrl: String? = null
        var iconUrlSet: Boolean = false
        var followerCount: Int? = null
        var followerCountSet: Boolean = false
        var status: String? = null
        var statusSet: Boolean = false
        var chatSpeak: Boolean? = null
        var chatSpeakSet: Boolean = false
        var servicePrvChatOpen: String? = null
        var servicePrvChatOpenSet: Boolean = false
        var success: Boolean? = null
        var successSet: Boolean = false
        var msg: String? = null
        var msgSet: Boolean = false
        var code: Int? = null
        var codeSet: Boolean = false
        // Keys may arrive in any order. If a key repeats, the later value replaces the earlier
        // one.
        while (reader.hasNext()) {
            // selectName consumes a matching name and returns its index. For a name not in options
            // it returns -1 and leaves the name unread.
            when (reader.selectName(options)) {
                0 -> {
                    // Each delegate consumes exactly one value, including a whole nested object or
                    // array, so the reader ends up at the next name.
                    role = nullableRoleAdapter.fromJson(reader)
                    roleSet = true
                }
                1 -> {
                    fk = nullableStringAdapter.fromJson(reader)
                    fkSet = true
                }
                2 -> {
                    nickName = nullableStringAdapter.fromJson(reader)
                    nickNameSet = true
                }
                3 -> {
                    // The Int adapter rejects numbers that are not whole or do not fit in an Int,
                    // so a value such as 2.5 makes parsing fail.
                    likeCount = nullableIntAdapter.fromJson(reader)
                    likeCountSet = true
                }
                4 -> {
                    roleList = nullableMutableListOfRoleAdapter.fromJson(reader)
                    roleListSet = true
                }
                5 -> {
                    packetList = nullableMutableListOfRedPackAdapter.fromJson(reader)
                    packetListSet = true
                }
                6 -> {
                    room = nullableRoomAdapter.fromJson(reader)
                    roomSet = true
                }
                7 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    tokenSet = true
                }
                8 -> {
                    sid = nullableStringAdapter.fromJson(reader)
                    sidSet = true
                }
                9 -> {
                    pushBet = nullableStringAdapter.fromJson(reader)
                    pushBetSet = true
                }
                10 -> {
                    setted = nullableStringAdapter.fromJson(reader)
                    settedSet = true
                }
                11 -> {
                    balance = nullableDoubleAdapter.fromJson(reader)
                    balanceSet = true
                }
                12 -> {
                    serviceGroupChatOpen = nullableIntAdapter.fromJson(reader)
                    serviceGroupChatOpenSet = true
                }
                13 -> {
                    // chatUserId is read as a Long, so ids larger than Int.MAX_VALUE still fit.
                    chatUserId = nullableLongAdapter.fromJson(reader)
                    chatUserIdSet = true
                }
                14 -> {
                    iconUrl = nullableStringAdapter.fromJson(reader)
                    iconUrlSet = true
                }
                15 -> {
                    followerCount = nullableIntAdapter.fromJson(reader)
                    followerCountSet = true
                }
                16 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    statusSet = true
                }
                17 -> {
                    chatSpeak = nullableBooleanAdapter.fromJson(reader)
                    chatSpeakSet = true
                }
                18 -> {
                    servicePrvChatOpen = nullableStringAdapter.fromJson(reader)
                    servicePrvChatOpenSet = true
                }
                19 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    successSet = true
                }
                20 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    msgSet = true
                }
                21 -> {
                    code = nullableIntAdapter.fromJson(reader)
                    codeSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName is needed here because an unmatched selectName did not consume the
                    // name. skipValue then drops the whole value, nested content included.
                    reader.skipValue()
                }
            }
        }
        // Closing the object here makes the reader fail if the object is not properly ended.
        reader.endObject()
        // Building the result needs a no-argument constructor and settable properties. Any default
        // set in that constructor survives when its key is absent.
        val result = ChatConfigOutput()
        // For example, {"role":null} sets roleSet, so result.role becomes null. With {} the flag
        // stays false, and role keeps whatever the constructor gave it.
        if (roleSet) {
            result.role = role
        }
        if (fkSet) {
            result.fk = fk
        }
        if (nickNameSet) {
            result.nickName = nickName
        }
        if (likeCountSet) {
            result.likeCount = likeCount
        }
        if (roleListSet) {
            result.roleList = roleList
        }
        if (packetListSet) {
            result.packetList = packetList
        }
        if (roomSet) {
            result.room = room
        }
        if (tokenSet) {
            result.token = token
        }
        if (sidSet) {
            result.sid = sid
        }
        if (pushBetSet) {
            result.pushBet = pushBet
        }
        if (settedSet) {
            result.setted = setted
        }
        if (balanceSet) {
            result.balance = balance
        }
        if (serviceGroupChatOpenSet) {
            result.serviceGroupChatOpen = serviceGroupChatOpen
        }
        if (chatUserIdSet) {
            result.chatUserId = chatUserId
        }
        if (iconUrlSet) {
            result.iconUrl = iconUrl
        }
        if (followerCountSet) {
            result.followerCount = followerCount
        }
        if (statusSet) {
            result.status = status
        }
        if (chatSpeakSet) {
            result.chatSpeak = chatSpeak
        }
        if (servicePrvChatOpenSet) {
            result.servicePrvChatOpen = servicePrvChatOpen
        }
        if (successSet) {
            result.success = success
        }
        if (msgSet) {
            result.msg = msg
        }
        if (codeSet) {
            result.code = code
        }
        return result
    }

    /**
     * Writes every property under its JSON name, in the same order as the options table.
     */
    override fun toJson(writer: JsonWriter, value_: ChatConfigOutput?) {
        // This adapter accepts no null root value. Callers must wrap it with nullSafe() to write a
        // null ChatConfigOutput.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every name is written even when its value is null. Whether a null actually appears in
        // the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("role")
        nullableRoleAdapter.toJson(writer, value_.role)

        writer.name("fk")
        nullableStringAdapter.toJson(writer, value_.fk)

        writer.name("nickName")
        nullableStringAdapter.toJson(writer, value_.nickName)

        writer.name("likeCount")
        nullableIntAdapter.toJson(writer, value_.likeCount)

        writer.name("roleList")
        // A null list goes through the list adapter as a JSON null, while an empty list is written
        // as [].
        nullableMutableListOfRoleAdapter.toJson(writer, value_.roleList)

        writer.name("packetList")
        nullableMutableListOfRedPackAdapter.toJson(writer, value_.packetList)

        writer.name("room")
        nullableRoomAdapter.toJson(writer, value_.room)

        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)

        writer.name("sid")
        nullableStringAdapter.toJson(writer, value_.sid)

        writer.name("pushBet")
        nullableStringAdapter.toJson(writer, value_.pushBet)

        writer.name("setted")
        nullableStringAdapter.toJson(writer, value_.setted)

        writer.name("balance")
        // A Double is written as a JSON number. The writer refuses NaN and infinities unless it is
        // lenient.
        nullableDoubleAdapter.toJson(writer, value_.balance)

        writer.name("serviceGroupChatOpen")
        nullableIntAdapter.toJson(writer, value_.serviceGroupChatOpen)

        writer.name("chatUserId")
        nullableLongAdapter.toJson(writer, value_.chatUserId)

        writer.name("iconUrl")
        nullableStringAdapter.toJson(writer, value_.iconUrl)

        writer.name("followerCount")
        nullableIntAdapter.toJson(writer, value_.followerCount)

        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)

        writer.name("chatSpeak")
        nullableBooleanAdapter.toJson(writer, value_.chatSpeak)

        writer.name("servicePrvChatOpen")
        nullableStringAdapter.toJson(writer, value_.servicePrvChatOpen)

        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)

        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)

        writer.name("code")
        nullableIntAdapter.toJson(writer, value_.code)

        // endObject must match the beginObject above, or the writer reports nesting that does not
        // match.
        writer.endObject()
    }

    override fun toString(): String {
        // 38 is the exact length of the result, "GeneratedJsonAdapter(ChatConfigOutput)": 21
        // characters for the prefix, 16 for the type name and 1 for the parenthesis.
        return buildString(38) {
            append("GeneratedJsonAdapter(").append("ChatConfigOutput").append(')')
        }
    }
}
