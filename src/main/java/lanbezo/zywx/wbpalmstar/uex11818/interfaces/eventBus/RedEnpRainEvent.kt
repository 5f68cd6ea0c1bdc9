package lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput

/**
 * * 描述: 倒數計時事件
 */
class RedEnpRainEvent constructor(
    val type: Type,
    val redEnpRainInfoOutput: TimelineOutput.RedEnpRainData?
) {
    
    /**
     * The payload may be null, so the type alone has to say which step of the countdown or rain is
     * meant.
     */
    enum class Type {
        /**
         * * 描述: 倒數計時處裡
         */
        TIMER,
        
        /**
         * * 描述: 領取紅包雨
         */
        RAIN,
        
        /**
         * * 描述: 點 "X" 關閉計時顯示頁面
         */
        CLOSE_TIMER_BY_USER,
        
        /**
         * * 描述: 結束領取
         */
        CLOSE_RAIN,
    }
    
}
