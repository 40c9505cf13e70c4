package com.jalbetix.ota.cmd_const;

/**
 * Group role of a device including whether it is the primary of its pair, as read by
 * DevObjOTA.send_OTA_CMD_GRS_STATUS2.
 */
public enum GRS_STATUS2 {
    Unknow,
    Standalone_L,
    Standalone_R,
    GRS_L_Primary,
    GRS_L_Secondary,
    GRS_R_Primary,
    GRS_R_Secondary
}
