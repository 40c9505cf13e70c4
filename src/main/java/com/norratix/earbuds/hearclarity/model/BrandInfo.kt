/*
 * Immutable record pairing a brand name with its list of models.
 */
package com.norratix.earbuds.hearclarity.model

data class BrandInfo(val brandName: String, val brandList: List<ModelsInfo>)
