package listener

/** Told which ranked user (their chat fk, and the row) the user follows or no longer follows. */
interface OnFollowListener {
    fun onFollow(targetUserFk: String, position: Int)
    fun onUnfollow(targetUserFk: String, position: Int)
}
