package app.deposit

/** The pay-type carousel builds its tiles and pages from the same entities as the bank carousel. */
typealias DepositBankItemEntity = app.deposit.entity.BankEntity
typealias DepositRowItemEntity = app.deposit.entity.ChannelBankEntity
