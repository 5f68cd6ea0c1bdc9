/*
 * Returns a new ReliefFundStateModel instance each time it is invoked.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.activity.relief_fund

import viewmodel.ReliefFundStateModel

internal val ServiceFactory: () -> ReliefFundStateModel = { ReliefFundStateModel() }
