/*
 * Stand-in for SimpleBannerInfo of the XBanner library (com.stx.xhb.xbanner), which is not served
 * here. Written from the app's own use of it, with only the members the app uses.
 */
package com.stx.xhb.xbanner.entity;

/**
 * Base of one banner item: what it shows (getXBannerUrl) and its caption (getXBannerTitle).
 */
public abstract class SimpleBannerInfo {

    public abstract Object getXBannerUrl();

    public String getXBannerTitle() {
        return null;
    }
}
