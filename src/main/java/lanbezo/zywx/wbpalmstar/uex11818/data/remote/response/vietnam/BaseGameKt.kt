package lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.vietnam

import java.util.concurrent.atomic.AtomicLong

/**
 * Shared by every BaseGame and starts at zero, so the first id handed out is 1.
 */
val contentIdCreator = AtomicLong()
