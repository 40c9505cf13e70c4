package com.norratix.earbuds.bluetoothlibrary.jalbetix_ble_util;

/**
 * What BLEControl reports while it finds and links the earbuds for an update. Called on
 * BLEControl's own threads, never the UI thread.
 */
public interface BLEConnStateListener {
    /**
     * Every link is up: one stereo device or both sides of a pair.
     */
    void onGRSConnected();

    void onGRSConnectFail(Exception ex);

    void onScanFail(String msg);

    /**
     * A link that was up went down; gatCode is the GATT status it went down with.
     */
    void onBLEDisconnected(int gatCode);
}
