/*
 * Models the timeline reply the app polls: a BaseOutput whose data object bundles the user's money
 * figures, notices, win broadcasts, the red-envelope rain window, jackpot news, lobbies under
 * maintenance, deposit orders and freshly finished quests. Each nested class is a plain mutable
 * holder, and nearly every field is nullable, so readers go from data to list to item and check
 * null at each level. Moshi generates adapters for the classes marked @JsonClass; MaxRewardNotice,
 * JackpotNotifyData, PixelVO and QuestCompleteVO lack that mark.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.DeliverStatus
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.JackpotWinnerVOs

/**
 * The timeline the app polls: balance, notices, win broadcasts, red-envelope rain, jackpots and
 * finished quests, all under "t".
 */
@JsonClass(generateAdapter = true)
class TimelineOutput : BaseOutput() {
    /**
     * Null when the reply has no data object, so every read starts with a null check here.
     */
    var data: Data? = null

    @JsonClass(generateAdapter = true)
    class Data {
        var userMoney: Double? = null
        var unsettleMoney: Double? = null
        var userNotices: List<UserNotice>? = null
        var betWinNotices: List<BetWinNotice>? = null
        var gameWinMoney: Double? = null
        var lastTurnNum: String? = null
        var serverTime: Long? = null
        var redEnpRainVO: RedEnpRainData? = null
        var maxRewardNotices: List<MaxRewardNotice>? = null
        var jackpotNotifyVO: JackpotNotifyData? = null
        /**
         * Keyed by text, each key holding its own list of JackpotWinnerVOs, which may be empty.
         */
        var jackpotWinnerVOsMap: Map<String, List<JackpotWinnerVOs>>? = null
        var thirdJackpot: ThirdJackpot? = null
        /**
         * Unlike its siblings this starts as an empty list, so an absent key leaves it empty; an
         * explicit null from the server still makes it null.
         */
        var gameOnlineUserCountList: List<NavGameInfoOutput.Game>? = emptyList()
        var winBetStatisticNotices: List<WinBetStatisticNoticeData>? = null
        /**
         * Reuses ThirdGameOutput.GameFirm, so the open, sysOpen and maintain fields read the same
         * way as in the catalogue.
         */
        var gameFirmMainTainMap: Map<String, ThirdGameOutput.GameFirm>? = null
        var rechCfgRefreshTime: String? = null
        /**
         * The single order and the list below share the PixelVO shape.
         */
        var firstPixelVO: PixelVO? = null
        var pixelVOList: List<PixelVO>? = null
        var questCompleteVOList: List<QuestCompleteVO>? = null
    }

    /**
     * Serializable, so a notice can travel in a Bundle or Intent; all its fields are boxed or text
     * and serialize as they are.
     */
    @JsonClass(generateAdapter = true)
    class UserNotice : java.io.Serializable {
        var id: Long? = null
        var userId: Long? = null
        var userName: String? = null
        var addDate: Long? = null
        var title: String? = null
        var content: String? = null
        /**
         * An Int flag here, whereas UserNoticeOutput.Row keeps isRead as a Boolean that defaults
         * to false.
         */
        var isRead: Int? = null
        var noticeType: Int? = null
        var msgShowType: Int? = null
        var platformId: Int? = null
        var operatorName: String? = null
        var popupAmount: Int? = null
        var popupType: Int? = null
    }

    /**
     * The won amount is the Double rewardRebate, while WinBetStatisticNoticeData carries its
     * winMoney as text.
     */
    @JsonClass(generateAdapter = true)
    class BetWinNotice {
        var gameName: String? = null
        var turnNum: String? = null
        var play: String? = null
        var playCate: String? = null
        var rewardRebate: Double? = null
        var gameId: Long? = null
        var gameCateCode: String? = null
        var playName: String? = null
        var playCateName: String? = null
    }

    @JsonClass(generateAdapter = true)
    class RedEnpRainData {
        var redenpId: Long? = null
        var redenpStartTime: Long? = null
        var redenpEndTime: Long? = null
        var serverTime: Long? = null
    }

    /**
     * The property is named BINGOGO in upper case, so the JSON key must be exactly BINGOGO.
     */
    @JsonClass(generateAdapter = true)
    data class ThirdJackpot(
        val BINGOGO: List<BINGOGO>? = null
    )

    /**
     * amount is text as the server formats it, so any sum needs a parse first.
     */
    @JsonClass(generateAdapter = true)
    data class BINGOGO(
        val amount: String? = null,
        val firmCode: String? = null,
        val prizeName: String? = null
    )

    /**
     * A data class: equals and hashCode compare all five fields, so two identical notices are
     * equal.
     */
    @JsonClass(generateAdapter = true)
    data class WinBetStatisticNoticeData(
        val gameId: Long? = null,
        val gameName: String? = null,
        val turnNum: String? = null,
        val winMoney: String? = null,
        val gameCateCode: String? = null
    )

    /** A player's top win on one play, shown once as a notice. */
    class MaxRewardNotice {
        var gameCode: String? = null
        /**
         * Defaults to an empty string, so no null check is needed, but a missing turn looks the
         * same as an empty one.
         */
        var turnNum: String = ""
        var playCate: String? = null
        var playName: String? = null
        /** The stake that reached the play's largest reward (as the server writes it). */
        var totalBetAmount: String = ""
    }

    /** The jackpot that was just drawn, with the players who won it. */
    data class JackpotNotifyData(
        var gameId: Long? = null,
        var turnNum: String? = null,
        var winners: List<JackpotWinnerVOs>? = null,
    )

    /** A deposit order reported to attribution once it is paid. */
    class PixelVO {
        var orderNo: String? = null
        /**
         * Kept as text exactly as the server sends it.
         */
        var money: String? = null
    }

    /** A quest the user has just finished. */
    class QuestCompleteVO {
        var questId: Long? = null
        var questName: String? = null
        var deliverStatus: Long? = null

        /**
         * Computed anew on every read from deliverStatus; its type is nullable, so callers must
         * handle null.
         */
        val deliverStatusEnum: DeliverStatus? get() = DeliverStatus.toEnum(deliverStatus)
    }
}
