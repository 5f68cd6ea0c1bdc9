package org.sytavik.wbpalmstar.uex11818.base.fastrecharge

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput

/** The quick-deposit (easypay) channels: t.rechCfgs, with their deposit activities in t.rechActList. */
class EasyPayOutput : BaseOutput() {
    var t: RechargeConfigOutput.Data? = null
}
