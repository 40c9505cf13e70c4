package com.norratix.earbuds.hearclarity.model

/**
 * This class defines device info details.
 */
data class DevicesInfo(val deviceName: String,
                       val bluetoothModel: String,
                       val deviceDesc: String,
                       val iconCover: String,
                       val iconConnect: String,
                       val iconControl: String,
                       val isHideBanner: Boolean)
