package com.jalbetix.ota.enum_struct;

/**
 * The device's file system table as returned by OTA_CMD_GET_FILESYSTEM_TABLE, and the names of the
 * partitions an update can write.
 */
public class FileSystemTable {

    /**
     * Partitions of a firmware image, in the order the updaters send them by default.
     */
    public enum ImageName {
        DSP_PARAM,
        AUDIO_DATA,
        ANC_Parameter,
        HA_Parameter,
        DSP_CODE,
        DHA_CODE,
        AP_Parameter,
        AP_Code,
        MCU_CODE,
        CUST_DEFAULT
    }

    // no caller reads the table's entries
    public FileSystemTable(byte[] result) {
    }
}
