package app.event

/** Something that happened on the lottery page that its panels react to (LotteryViewModel.eventFlow). */
open class GameEvent
