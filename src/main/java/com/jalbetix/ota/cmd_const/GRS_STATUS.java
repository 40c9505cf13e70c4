package com.jalbetix.ota.cmd_const;

/**
 * Group role of a device as read by DevObjOTA.send_OTA_CMD_GET_GRS_STATUS (bits 0-1 of the reply).
 */
public enum GRS_STATUS {
    Unknow,
    Standalone_L,
    Standalone_R,
    GRS_L,
    GRS_R
}
