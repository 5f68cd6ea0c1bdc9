/*
 * Shared counter for contentId; starts at 0, so the first id is 1.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import java.util.concurrent.atomic.AtomicLong

val contentIdCreator = AtomicLong()
