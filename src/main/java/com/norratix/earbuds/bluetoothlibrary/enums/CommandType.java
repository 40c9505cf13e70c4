package com.norratix.earbuds.bluetoothlibrary.enums;

/**
 * Commands queued through BluetoothDeviceManager.setCommand. Constants.GetCommandBaseOnCommandType
 * builds the frame of each; the connector turns the replies of the GET_ ones into events.
 */
public enum CommandType {
    GET_MIX,
    SET_MIX,
    GET_SPEC_MODE_TABLE,
    SET_SPEC_MODE_TABLE,
    GET_MODE_INDEX,
    SET_MODE_INDEX,
    GET_SOUND_LEVEL_INDEX,
    SET_SOUND_LEVEL_INDEX,
    GET_SOUND_LEVEL_SYNC,
    SET_SOUND_LEVEL_SYNC,
    GET_OUTSIDE_SOUND_LEVEL_INDEX,
    GET_HA_MAX_LEVEL,
    GET_BATTERY_INFO,
    GET_VERSION_INFO
}
