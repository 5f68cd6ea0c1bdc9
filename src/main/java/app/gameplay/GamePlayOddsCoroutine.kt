/*
 * Shows one index of an item: the localized label, falling back to contents when i18nContents is
 * empty, plus the raw content and odds.
 */
package app.gameplay

import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GamePlayItemData

internal suspend fun GamePlayOddsPresenter.showItemOdds(
    view: GamePlayItemView,
    item: GamePlayItemData,
    index: Int,
) {
    view.showOdds(
        item.i18nContents.ifEmpty { item.contents }[index],
        item.contents[index],
        item.containedOdds,
        item.getOdd(index, oddsValueProvider()),
    )
}
