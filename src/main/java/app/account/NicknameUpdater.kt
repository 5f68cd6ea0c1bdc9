/*
 * Returns the requested name paired with the repository's nickname update result.
 */
package app.account

class NicknameUpdater(
    private val name: String,
    private val viewModel: AccountViewModel,
) {
    suspend operator fun invoke() = name to viewModel.userRepository.updateNickname(name)
}
