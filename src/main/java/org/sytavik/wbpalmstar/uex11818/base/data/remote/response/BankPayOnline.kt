package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import java.net.URLEncoder
import java.util.UUID

/** The query of an online-pay link: amount, channel, session, bank, activity and the link's keys. */
class BankPayOnline {
    private val params = linkedMapOf<String, String?>()

    fun setDepositMoney(money: String) = apply { params["depositMoney"] = money }
    fun setRechCfgId(id: String) = apply { params["rechCfgId"] = id }
    fun setToken(token: String?) = apply { params["token"] = token }
    fun setBankCode(bankCode: String?) = apply { params["bankCode"] = bankCode }
    fun setRechActId(rechActId: String) = apply { params["rechActId"] = rechActId }
    fun setXkey(xkey: String) = apply { params["xkey"] = xkey }
    fun setXctk(xctk: String) = apply { params["xctk"] = xctk }
    fun setTraceId() = apply { params["traceId"] = UUID.randomUUID().toString() }

    /** "?name=value&…" of the values set, URL-encoded; unset (null) values are left out. */
    fun toUrlParamsFormat(): String = params.filterValues { it != null }.entries.joinToString("&", prefix = "?") {
        it.key + "=" + URLEncoder.encode(it.value, "UTF-8")
    }
}
