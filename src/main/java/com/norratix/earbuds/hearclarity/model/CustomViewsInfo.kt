package com.norratix.earbuds.hearclarity.model

import com.stx.xhb.xbanner.entity.SimpleBannerInfo

/**
 * banner item type without title or url
 */
class CustomViewsInfo(//image URL
        var imageUrl: String)
    : SimpleBannerInfo() {
    /**
     * Empty strings: these banner items carry only imageUrl, no url or title.
     */
    override fun getXBannerUrl(): String {
        return ""
    }

    override fun getXBannerTitle(): String {
        return ""
    }


}
