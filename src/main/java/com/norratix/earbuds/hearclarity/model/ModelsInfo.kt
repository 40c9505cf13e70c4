package com.norratix.earbuds.hearclarity.model

/**
 * This class can be used to organize the models list
 * with the device type.
 */
data class ModelsInfo(val modelName: String,
                      val modelNameEn: String? = null,
                      val modelGuide: String? = null,
                      val modelGuideEn: String? = null,
                      val modelList: List<DevicesInfo>)
