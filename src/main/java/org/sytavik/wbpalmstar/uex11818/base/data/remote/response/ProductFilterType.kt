/*
 * Names three product filter choices: recommended, redeemable and by price.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
enum class ProductFilterType {
    //推荐
    RECOMMEND,

    //可兑换
    CAN_BUY,

    //按价格
    PRICES;
}
