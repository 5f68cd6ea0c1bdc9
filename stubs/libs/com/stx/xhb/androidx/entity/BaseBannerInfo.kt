// Stand-in for XBanner's banner model interface (com.stx.xhb.androidx.entity, com.github.xiaohaibin:XBanner),
// which no registry serves: what a banner item gives the banner, written from this app's implementations.
package com.stx.xhb.androidx.entity

interface BaseBannerInfo {
    fun getXBannerUrl(): Any?

    fun getXBannerTitle(): String?
}
