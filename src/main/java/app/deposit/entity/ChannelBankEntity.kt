package app.deposit.entity

/** One carousel page of deposit tiles (at most six), at [index] in the carousel. */
class ChannelBankEntity(val banks: List<BankEntity>, val index: Int = 0) {
    val items: List<BankEntity>
        get() = banks
}
