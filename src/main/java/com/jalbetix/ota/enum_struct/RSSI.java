package com.jalbetix.ota.enum_struct;

/**
 * Signal strengths (dBm) reported by OTA_CMD_GET_RSSI: each side to the phone (AP) and between the
 * two sides (PTP). All stay 0 when the device did not answer.
 */
public class RSSI {
    public int Left_AP_RSSI = 0;
    public int Right_AP_RSSI = 0;
    public int Left_PTP_RSSI = 0;
    public int Right_PTP_RSSI = 0;
}
