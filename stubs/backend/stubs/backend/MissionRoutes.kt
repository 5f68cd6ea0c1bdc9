// Stand-in for the platform's backend: the missions (quests). A catalogue of quests per backend (tests may
// change it through quests(backend)); each user's part is kept in the user's "quest" records (joined,
// progress, claimed, read). A quest's state follows from them: not joined -> GET_TASK, joined and short of
// its condition -> TODO, reached -> CLAIMABLE (its reward listed as claimable), claimed -> COMPLETED.
// A claimed BONUS is added to the user's balance, an AWARD to profile "questPoints".
package stubs.backend

import stubs.backend.StubBackend.Companion.fail
import stubs.backend.StubBackend.Companion.ok
import java.util.WeakHashMap

object MissionRoutes : Routes {

    /** One quest of the catalogue. [conditionSubType] "BET"/"RECHARGE" count the user's progress, "INFORMATION" quests count as reached once joined and the profile has a full name. */
    data class Quest(
        val questId: Long,
        val questName: String,
        val questType: String,
        val rewardType: Long,
        val rewardValue: Double,
        val conditionType: String = "F",
        val conditionSubType: String? = "BET",
        val conditionValue: Double = 1.0,
        val redirectType: String? = null,
        val questLabel: String? = null,
        val introduction: String = "",
        val endDate: Long? = null,
    )

    private val catalogues = WeakHashMap<StubBackend, MutableList<Quest>>()

    /** The backend's quest catalogue (a default set until a test changes it). */
    fun quests(backend: StubBackend): MutableList<Quest> = synchronized(catalogues) {
        catalogues.getOrPut(backend) { defaultQuests().toMutableList() }
    }

    /** Sets how far [user] got in a quest (bet or deposit amount), e.g. from a test. */
    fun setProgress(user: BackendState.User, questId: Long, progress: Double) {
        record(user, questId)["progress"] = progress
    }

    private fun defaultQuests(): List<Quest> {
        val now = System.currentTimeMillis()
        return listOf(
            Quest(101, "First deposit", "BASIC", 1, 8.0, "F", "LIMIT_AMOUNT_FIRST_RECHARGE", 1.0, "RECHARGE", "RECHARGE", "Make your first deposit."),
            Quest(102, "Complete your profile", "BASIC", 0, 20.0, "I", null, 1.0, "PERSONAL_INFORMATION", null, "Fill in your real name."),
            Quest(201, "Bet 100 today", "DAILY", 0, 50.0, "F", "BET", 100.0, null, "CP", "Bet a total of 100 today."),
            Quest(202, "Deposit 500 today", "DAILY", 1, 15.0, "F", "RECHARGE", 500.0, "RECHARGE", "RECHARGE", "Deposit a total of 500 today."),
            Quest(501, "Weekend challenge", "LIMITED_TIME", 1, 30.0, "F", "BET", 1000.0, null, "CP", "Bet 1000 before the weekend ends.", now + 2 * 24 * 3600_000L),
        )
    }

    private fun record(user: BackendState.User, questId: Long): MutableMap<String, Any?> =
        user.records("quest").firstOrNull { it["questId"] == questId }
            ?: mutableMapOf<String, Any?>("questId" to questId).also { user.records("quest").add(it) }

    private fun rewardIdOf(quest: Quest) = quest.questId.toString()

    private fun reached(quest: Quest, user: BackendState.User, rec: Map<String, Any?>): Boolean =
        if (quest.conditionType == "I") !user.profile["fullName"]?.toString().isNullOrBlank()
        else ((rec["progress"] as? Number)?.toDouble() ?: 0.0) >= quest.conditionValue

    private fun status(quest: Quest, user: BackendState.User?): String {
        val rec = user?.records("quest")?.firstOrNull { it["questId"] == quest.questId }
        return when {
            user == null || rec?.get("joined") != true -> "GET_TASK"
            rec["claimed"] == true -> "COMPLETED"
            reached(quest, user, rec) -> "CLAIMABLE"
            else -> "TODO"
        }
    }

    private fun questJson(quest: Quest, user: BackendState.User?): Map<String, Any?> {
        val rec = user?.records("quest")?.firstOrNull { it["questId"] == quest.questId }
        val overall = status(quest, user)
        return mapOf(
            "questId" to quest.questId, "questName" to quest.questName, "questType" to quest.questType,
            "endDate" to quest.endDate, "taskOverallStatusType" to overall, "questLabel" to quest.questLabel,
            "introduction" to quest.introduction, "showIntroduction" to 1,
            "status" to when (overall) { "CLAIMABLE", "COMPLETED" -> 2; "TODO" -> 1; else -> 0 },
            "deliverStatus" to when (overall) { "COMPLETED" -> 2; "CLAIMABLE" -> 0; else -> null },
            "rewardId" to quest.questId, "rewardIdV2" to rewardIdOf(quest),
            "rewardType" to quest.rewardType, "rewardValue" to quest.rewardValue,
            "conditionType" to quest.conditionType, "conditionSubType" to quest.conditionSubType,
            "conditionValue" to quest.conditionValue.toString(),
            "progressValue" to ((rec?.get("progress") as? Number)?.toDouble() ?: 0.0).toString(),
            "redirectType" to quest.redirectType, "finishRule" to "0",
            "canDeliver" to (overall == "CLAIMABLE"), "reachAmount" to (overall == "CLAIMABLE" || overall == "COMPLETED"),
            "isRead" to (rec?.get("read") == true), "limitedGame" to emptyList<Any>(),
        )
    }

    private fun rewardJson(quest: Quest, user: BackendState.User): Map<String, Any?> = mapOf(
        "questId" to quest.questId, "questName" to quest.questName, "rewardId" to quest.questId,
        "recordId" to quest.questId, "rewardType" to quest.rewardType, "rewardValue" to quest.rewardValue,
        "deliverStatus" to if (status(quest, user) == "COMPLETED") 2 else 0,
        "expiredDate" to System.currentTimeMillis() + 7 * 24 * 3600_000L, "showIntroduction" to 1,
        "introduction" to quest.introduction, "questLabel" to quest.questLabel, "rewardIdV2" to rewardIdOf(quest),
    )

    private fun questInfo(quests: List<Quest>, user: BackendState.User?): Map<String, Any?> {
        fun of(type: String) = quests.filter { it.questType == type }.map { questJson(it, user) }
        val claimable = if (user == null) emptyList() else quests.filter { status(it, user) == "CLAIMABLE" }
        return mapOf(
            "basic" to of("BASIC"), "daily" to of("DAILY"), "weekly" to of("WEEKLY"), "monthly" to of("MONTHLY"),
            "limitedTime" to of("LIMITED_TIME"),
            "rewards" to claimable.map { rewardJson(it, user!!) },
            "unfinished" to quests.count { status(it, user) == "GET_TASK" || status(it, user) == "TODO" },
            "blocked" to 0, "rewardCount" to claimable.size,
            "unReadCount" to if (user == null) 0 else quests.count { q -> user.records("quest").none { it["questId"] == q.questId && it["read"] == true } },
        )
    }

    /** Claims [quest]'s reward for [user]: BONUS to the balance, AWARD to the quest points. */
    private fun claim(quest: Quest, user: BackendState.User): String? {
        when (status(quest, user)) {
            "COMPLETED" -> return "The reward was already claimed"
            "CLAIMABLE" -> {}
            else -> return "The mission is not completed yet"
        }
        record(user, quest.questId)["claimed"] = true
        if (quest.rewardType == 1L) user.balance += quest.rewardValue
        else {
            user.profile["questPoints"] = ((user.profile["questPoints"] as? Number)?.toDouble() ?: 0.0) + quest.rewardValue
            // The points history's income (PointMallRoutes' "pointBill" records, type 0).
            val now = System.currentTimeMillis()
            user.records("pointBill") += mutableMapOf<String, Any?>("id" to "Q$now", "billName" to quest.questName, "points" to quest.rewardValue, "type" to 0, "createTime" to now)
        }
        return null
    }

    override fun install(backend: StubBackend) {
        backend.route("GET", "/api/front/quest/info") { req -> ok(questInfo(quests(backend), req.requireUser())) }

        backend.route("GET", "/api/front/quest/guest/info") { _ -> ok(questInfo(quests(backend), null)) }

        backend.route("POST", "/api/front/quest/join") { req ->
            val user = req.requireUser()
            val quest = quests(backend).firstOrNull { it.questId.toString() == req.param("questId") }
                ?: fail(4001, "Mission not found")
            val rec = record(user, quest.questId)
            if (rec["joined"] == true) fail(4004, "You have already joined this mission")
            rec["joined"] = true
            ok(mapOf("deliverStatus" to null, "recordId" to quest.questId, "rewardId" to quest.questId, "status" to 0))
        }

        backend.route("POST", "/api/front/quest/claimReward") { req ->
            val user = req.requireUser()
            val id = req.param("rewardId")
            val quest = quests(backend).firstOrNull { rewardIdOf(it) == id }
                ?: fail(4001, "Mission not found")
            claim(quest, user)?.let { fail(4002, it) }
            ok()
        }

        backend.route("POST", "/api/front/quest/claimAllReward") { req ->
            val user = req.requireUser()
            @Suppress("UNCHECKED_CAST")
            val ids = (req.json["rewardIds"] as? List<Any?>).orEmpty().map { it.toString() }
            val success = mutableListOf<Long>()
            val failed = mutableListOf<Long>()
            for (id in ids) {
                val quest = quests(backend).firstOrNull { rewardIdOf(it) == id } ?: continue
                if (claim(quest, user) == null) success.add(quest.questId) else failed.add(quest.questId)
            }
            if (success.isEmpty()) fail(4002, "No reward to claim")
            ok(mapOf("successRewardIds" to success, "failedRewardIds" to failed))
        }

        backend.route("POST", "/api/front/quest/info/read") { req ->
            val user = req.requireUser()
            @Suppress("UNCHECKED_CAST")
            (req.json["questIds"] as? List<Any?>).orEmpty().forEach { id ->
                quests(backend).firstOrNull { it.questId.toString() == id.toString().removeSuffix(".0") }
                    ?.let { record(user, it.questId)["read"] = true }
            }
            ok()
        }

        // A check asks the server to look at the user's quests again (their states follow from the records on
        // each read here); each one is kept as a "questCheck" record.
        backend.route("POST", "/api/front/quest/check") { req ->
            req.requireUser().records("questCheck") += mutableMapOf<String, Any?>("time" to System.currentTimeMillis())
            ok()
        }
    }
}
