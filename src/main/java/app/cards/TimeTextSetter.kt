/*
 * Formats a millisecond timestamp with CardsFragment.formatTime and shows it in timeText.
 */
package app.cards

class TimeTextSetter(private val cards: CardsFragment, private val time: Long) {
    fun set() {
        val formattedTime = cards.formatTime(time.toString())
        cards.binding.timeText.text = formattedTime
    }
}
