/*
 * Extension on GamePlayOddsPresenter that sends the content string at index to the item view.
 */
package app.gameplay

import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GamePlayItemData

internal suspend fun GamePlayOddsPresenter.showItemContent(
    view: GamePlayItemView,
    item: GamePlayItemData,
    index: Int,
) {
    view.showContent(item.contents[index])
}
