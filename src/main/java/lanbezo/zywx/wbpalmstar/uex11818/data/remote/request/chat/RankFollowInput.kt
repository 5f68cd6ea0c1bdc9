package lanbezo.zywx.wbpalmstar.uex11818.data.remote.request.chat

/** Following a ranked user or no longer (form of POST /follower/follow.do and /follower/unfollow.do). */
class RankFollowInput : HashMap<String, String>() {
    fun setFollowingUserFk(followingUserFk: String) = apply { put("followingUserFk", followingUserFk) }
    fun setToken(token: String) = apply { put("token", token) }
}
