package com.jalbetix.ota.cmd_const;

/**
 * Which version OTA_CMD_GET_IMAGE_VERSION (0x34) asks for; getValue() is the byte sent after the
 * command's opcode.
 */
public enum OPCODE {
    Image_version(0x00),
    Customer_Defined_Version(0x01);

    private final int value;

    OPCODE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
