/*
 * Asks the repository whether the trimmed account name exists, and returns the untrimmed name
 * paired with the answer.
 */
package app.account

class AccountExistCheck(
    private val viewModel: AccountViewModel,
    private val accountName: String
) {
    suspend operator fun invoke(): Pair<String, Any?> {

        val result = viewModel.repository.checkExistAccount(accountName.trim())
        return Pair(accountName, result)
    }
}
