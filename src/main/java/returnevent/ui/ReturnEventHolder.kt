package returnevent.ui

/** The return event's state the home popups read: an event is running and it has a reward. */
object ReturnEventHolder {
    var hasEvent: Boolean = false
    var hasReward: Boolean = false

    /** The running return event: the reward to claim, its dates ("yyyy-MM-dd") and end (ms). */
    data class Event(
        val reward: Double? = null,
        val startDate: String? = null,
        val endDate: String? = null,
        val endTime: String? = null,
    )

    var event: Event? = null

    fun currentEvent(): Event? = event
}
