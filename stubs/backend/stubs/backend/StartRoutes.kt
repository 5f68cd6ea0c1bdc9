// Stand-in for the platform's backend: the endpoints of the app's start (server time, host list and host
// config, maintenance, app update checks, index/home data, timeline, balance). The host-relative paths
// below are the ones ConfigRepository/UpdateRepository build from the host (see registry.md).
package stubs.backend

import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.rows

object StartRoutes : Routes {

    override fun install(backend: StubBackend) {
        val state = backend.state

        // Server time (AppConfigService.getServerTime / queryServerTime): t = epoch milliseconds.
        backend.route("GET", "/api/front/time") { ok(System.currentTimeMillis()) }

        // Available hosts (AppConfigService.getHost): the host the app reached this backend through.
        backend.route("GET", "/api/front/host/list") { req -> rows(listOf(req.origin)) }

        // App config of a host (AppConfigService.getConfig): ConfigOutput {t: ConfigOutput.Data}.
        backend.route("GET", "/api/front/config") { req -> ok(config(state, req)) }

        // Maintenance (AppConfigService.getMaintain).
        backend.route("GET", "/api/front/maintain") {
            ok(mapOf("maintain" to (state.maintenance != null), "content" to (state.maintenance ?: "")))
        }

        // The maintenance page the splash opens (ApiUrl.staticResDomain() + "/wh.html"; the resource host is /res).
        backend.route("GET", "/res/wh.html") {
            StubBackend.Reply.html("<html><body><p>${state.maintenance ?: ""}</p></body></html>")
        }

        // App update (AppConfigService.checkAppUpdate): version "versionCode_versionName", forceUpdate 1/0.
        backend.route("GET", "/api/front/app/update/android") {
            val u = state.update
            mapOf(
                "success" to true, "code" to 0, "msg" to "",
                "version" to u.version, "forceUpdate" to (if (u.forceUpdate) 1 else 0), "storeUrl" to u.storeUrl,
                "downloadUrl" to u.downloadUrl, "content" to u.content,
            )
        }

        // Cocos resources update (AppConfigService.checkCocosUpdate): no package is offered.
        backend.route("GET", "/api/front/app/update/cocos") {
            mapOf("success" to true, "code" to 0, "msg" to "", "version" to "0")
        }

        // Live game categories (IndexService.getRealCateInfo): none are configured.
        backend.route("GET", "/api/front/index/realCateInfo") { ok(emptyList<Any>()) }

        // Home data (IndexService.getIndexAll / getUserIndexAll): IndexAllOutput {t: {config, navGameInfo, thirdGamesInfo}}.
        backend.route("GET", "/api/front/index/all/1/v2") { req -> ok(index(state, req)) }
        backend.route("GET", "/api/front/index/all/1/v2/user") { req -> req.requireUser(); ok(index(state, req)) }

        // Timeline (UserApi.getTimelineGuest / getTimelineByGame): the caller's money and notices.
        backend.route("GET", "/api/front/user/timeline/guest") { req -> ok(timeline(req.user, state)) }
        backend.route("GET", "/api/front/user/timeline/game") { req -> ok(timeline(req.user, state)) }

        // Balance (UserApi.getUserMoney): t = the logged-in user's balance.
        backend.route("GET", "/api/front/user/money") { req -> ok(req.requireUser().balance) }
    }

    /** The config with the resource host set to this backend as the app addressed it. */
    fun config(state: BackendState, req: StubBackend.Request): Map<String, Any?> =
        state.config + ("resServerHost" to (state.config["resServerHost"] ?: (req.origin + "/res/")))

    private fun index(state: BackendState, req: StubBackend.Request): Map<String, Any?> = mapOf(
        "config" to config(state, req),
        "navGameInfo" to mapOf("gameCates" to state.lotteryGameCates, "games" to state.lotteryGames),
        "thirdGamesInfo" to state.games.thirdGamesInfo((state.config["jsonVersions"] as? Map<*, *>)?.get("thirdDictVersion")),
        // the lottery game the platform recommends (its id): the first of its lottery games
        "recommendGame" to state.lotteryGames.firstOrNull()?.get("gameId")?.toString(),
    )

    private fun timeline(user: BackendState.User?, state: BackendState): Map<String, Any?> = mapOf(
        "userMoney" to user?.balance,
        "unsettleMoney" to 0.0,
        // Each notice is delivered by one poll only: the timeline carries what is new since the last one.
        "userNotices" to (user?.records("notice")?.filter { it.put("delivered", true) == null } ?: emptyList<Any>()),
        "betWinNotices" to emptyList<Any>(),
        "serverTime" to System.currentTimeMillis(),
        "jackpotNotifyVO" to state.games.jackpotNotice,
        // The red-envelope rain scheduled now (RedEnpRainRoutes), null when none.
        "redEnpRainVO" to RedEnpRainRoutes.rainVO(state),
    )
}
