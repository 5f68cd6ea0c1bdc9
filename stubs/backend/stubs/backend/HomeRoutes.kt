// Stand-in for the platform's backend: the home tab's endpoints (promotions list, mission popups,
// roulette, push messages, discovery counts, players online) and the home images of the app config.
package stubs.backend

import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.rows

object HomeRoutes : Routes {

    /** The activities the promotions list shows; isRecommend 1 puts one in the home's recommended row. */
    val activities = mutableListOf<MutableMap<String, Any?>>(
        activity("101", "deposit", "First deposit bonus", recommend = 1, sort = 1.0),
        activity("102", "8", "Weekly rebate", recommend = 1, sort = 2.0),
        activity("103", "roulette", "Lucky roulette", recommend = 1, sort = 3.0),
        activity("104", "general", "Invite friends", recommend = 0, sort = 4.0),
    )

    /** The missions offered in the popup after login. */
    val missionPopups = mutableListOf<MutableMap<String, Any?>>(
        mutableMapOf("questId" to 1L, "title" to "Daily check-in", "imageUrl" to "", "content" to "Log in every day for a bonus"),
    )

    /** Push messages: type 1 the marquee, type 2 shown after login, others only in the dialog. */
    val pushMessages = mutableListOf<MutableMap<String, Any?>>(
        pushMessage(1, 1, "Welcome", "Welcome to the platform! New games every week."),
        pushMessage(2, 1, "Maintenance", "Slots maintenance on Sunday 02:00-03:00."),
        pushMessage(3, 2, "Deposit offer", "Deposit today and get 10% extra."),
        pushMessage(4, 3, "New promotion", "The lucky roulette is open."),
    )

    /** The roulette: draws left for a logged-in user, its status (2: ended). */
    var roulettePlayTimes = 3L
    var rouletteStatus = 1

    var onlinePlayers = 1280

    override fun install(backend: StubBackend) {
        val config = backend.state.config
        config.putIfAbsent("serviceButtonOpen", "1")
        config.putIfAbsent("serviceFloatingButtonOpen", "1")
        config.putIfAbsent("rouletteFloatOpen", "1")
        config.putIfAbsent("rouletteDialogOpen", "1")
        config.putIfAbsent("easyPayOpen", "1")
        config.putIfAbsent("miniGameFloatBtn", "1")
        config.putIfAbsent("thirdRebateOpen", "1")
        config.putIfAbsent("vipFlag", "1")
        config.putIfAbsent("allAgentFlag", "1")
        if ((config["imageList"] as? List<*>).isNullOrEmpty()) config["imageList"] = homeImages()

        backend.route("GET", "/api/front/promotion/list") { ok(promotionData()) }
        backend.route("GET", "/api/front/promotion/user/list") { req ->
            req.requireUser()
            ok(promotionData())
        }

        backend.route("GET", "/api/front/quest/promotionPopups") { req ->
            req.requireUser()
            ok(missionPopups)
        }

        backend.route("GET", "/api/front/activity/roulette/guest") { ok(roulette(playTimes = 0L)) }
        backend.route("GET", "/api/front/activity/roulette/get") { req ->
            req.requireUser()
            ok(roulette(playTimes = roulettePlayTimes))
        }

        // Guests get the public notices; a user gets the messages of his recharge level.
        backend.route("GET", "/api/front/index/promoteNotice") { rows(pushMessages.filter { it["rechLevel"] == null }) }
        backend.route("GET", "/api/front/pushmsg/list") { req ->
            val user = req.requireUser()
            rows(pushMessages.map { msg -> msg + ("isRead" to if (msg["id"] in readMessages(user)) 1 else 0) })
        }
        backend.route("POST", "/api/front/pushmsg/read") { req ->
            val user = req.requireUser()
            req.param("id")?.toLongOrNull()?.let { readMessages(user).add(it) }
            ok()
        }

        // The discovery page's badges: the user's unread notices, free spins left, missions on offer.
        backend.route("GET", "/api/front/user/discoverCount") { req ->
            val user = req.requireUser()
            val unread = user.records("notice").count { it["isRead"] != 1 }
            ok(mapOf(
                "noticeCount" to unread,
                "freeSpinCount" to (user.profile["freeSpins"] as? Int ?: 0),
                "questCount" to missionPopups.size,
            ))
        }

        backend.route("GET", "/api/front/index/onlineUser") { ok(onlinePlayers) }
    }

    private fun promotionData() = mapOf(
        "activityList" to activities.sortedBy { it["sort"] as Double },
        "imageCategoryList" to emptyList<Any>(),
        "imageList" to emptyList<Any>(),
    )

    private fun roulette(playTimes: Long) = mapOf(
        "id" to 103L,
        "status" to rouletteStatus,
        "playTimes" to playTimes,
        "activityDesc" to "Spin the wheel to win up to 888",
        "rewardMoneyLimit" to 888.0,
        "winningList" to listOf(mapOf("phone" to "09****1234", "activityReachMoney" to 88.0)),
    )

    @Suppress("UNCHECKED_CAST")
    private fun readMessages(user: BackendState.User): MutableSet<Long> =
        user.profile.getOrPut("readPushMessages") { mutableSetOf<Long>() } as MutableSet<Long>

    private fun activity(id: String, type: String, name: String, recommend: Int, sort: Double) = mutableMapOf<String, Any?>(
        "id" to id.toLong(), "activityId" to id, "activityType" to type, "activityName" to name,
        "activityDesc" to "$name — see the rules", "isRecommend" to recommend, "sort" to sort,
        "imageUrl1" to "", "imageLink" to "",
    )

    private fun pushMessage(id: Long, type: Int, title: String, content: String) = mutableMapOf<String, Any?>(
        "id" to id, "msgType" to type, "title" to title, "content" to content,
        "addTime" to 1_700_000_000_000L + id * 60_000L, "isRead" to 0, "rechLevel" to null,
    )

    /** Banners (type 2), the recommended row (type 15: jumpLink "0" = its activity's page), the popup image (type 7). */
    private fun homeImages() = listOf(
        image(1, 2, "img/banner_1.png", "Welcome bonus", link = "https://example.com/welcome"),
        image(2, 2, "img/banner_2.png", "Slots week", link = "https://example.com/slots"),
        image(3, 15, "", "First deposit", activityId = "101", jumpLink = "0"),
        image(4, 15, "", "Weekly rebate", activityId = "102", jumpLink = "0"),
        image(5, 15, "", "Lucky roulette", activityId = "103", jumpLink = "0"),
        image(6, 7, "img/popup_1.png", "New season", link = "https://example.com/season"),
    )

    private fun image(id: Int, type: Int, name: String, text: String, link: String = "", activityId: String? = null, jumpLink: String? = null) =
        mapOf(
            "id" to id, "imageType" to type, "imageSort" to id.toDouble(), "imageName1" to name, "imageText1" to text,
            "imageLink" to link, "imageStatus" to 1, "activityId" to activityId, "jumpLink" to jumpLink,
        )
}
