package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus
/**
 * * 描述: [UpdateProfileFragment] 成功修改後呼叫
 */
class UpdateProfileEvent constructor(
    /**
     * * 描述: [type] 要更新 Profile 哪邊 UI
     */
    val type: Type,
) {
    /**
     * ALL refreshes every part of the profile UI, not only the avatar or the nickname.
     */
    enum class Type {
        /**
         * * 描述: 頭像
         */
        AVATAR,
        
        /**
         * * 描述: 暱稱
         */
        NICKNAME,
        
        /**
         * * 描述: 不管什麼改全部都改
         */
        ALL
    }
}
