package com.jalbetix.ota.cmd_const;

/**
 * Two-character ASCII signatures naming an image on the device, sent with OTA_CMD_GET_IMAGE_VERSION.
 */
public class ImageSignature {
    public static final byte[] MCU_Code = new byte[]{'M', 'C'};
}
