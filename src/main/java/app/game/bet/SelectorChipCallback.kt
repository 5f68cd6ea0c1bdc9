/*
 * Passes the chip selector's full selection list to the fragment's bet presenter each time it
 * changes.
 */
package app.game.bet

import widget.ChipSelector

internal class SelectorChipCallback(private val fragment: GameBetFragment) : ChipSelector.Listener {
    override fun onSelectionChanged(selectorChipList: List<widget.SelectorChip>) {
        fragment.betPresenter().setSelectedChips(selectorChipList)
    }
}
