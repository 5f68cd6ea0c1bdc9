package lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus

/** app内跳转到下注记录的类型 */
enum class BettingRecordType {
    Unsettle,
    Settled,
    Details,
    Chase
}
