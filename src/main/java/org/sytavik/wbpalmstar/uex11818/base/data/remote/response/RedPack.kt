package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A red packet in a chat room. */
class RedPack {
    var id: String? = null
    var packetId: String? = null
    var nickName: String? = null
    var money: Double? = null
    var num: Int? = null
    var remark: String? = null
    var status: Int? = null
    var packetType: String? = null
}
