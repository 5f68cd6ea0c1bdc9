/*
 * Registers each service instance with the default EventBus from creation until destruction, so
 * subclass subscriber methods receive posted events in between.
 */
package lanbezo.zywx.wbpalmstar.uex11818.data.service

import androidx.lifecycle.LifecycleService
import org.greenrobot.eventbus.EventBus

open class BaseService : LifecycleService() {

    private lateinit var eventBus: EventBus

    override fun onCreate() {
        super.onCreate()
        eventBus = EventBus.getDefault()
        // EventBus throws here if neither this class nor a subclass declares a @Subscribe method.
        eventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }

}
