package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The bill (transaction) types of the funding details: rows of name and type code. */
class UserBillOutput : BaseOutput() {
    var rows: ArrayList<Data> = ArrayList()

    class Data {
        var name: String? = null
        var type: String? = null
    }
}
