package org.sytavik.wbpalmstar.uex11818.base.model.data.response
/**
 * 整体任务状态
 */
enum class TaskOverallStatus {

    /**
     * 领取
     */
    GET_TASK,

    /**
     * 去完成
     */
    TODO,

    /**
     * 可领取
     */
    CLAIMABLE,

    /**
     * 审核中
     */
    IN_PROGRESS,

    /**
     * 已完成
     */
    COMPLETED,

    /**
     * 被驳回
     */
    REJECTED,

    /**
     * 已过期
     */
    EXPIRED
}
