/*
 * Two table kinds, with ordinals in declaration order: PERCENTAGE is 0 and FIXED is 1.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.relief_fund
enum class TableType {
    PERCENTAGE, FIXED
}
