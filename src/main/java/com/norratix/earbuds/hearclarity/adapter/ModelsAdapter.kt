/*
 * Shows models as tabs. The tab at selectItemPos gets main-color text, a white rounded background
 * and a visible main-color bar, while the other tabs get muted text on a transparent background.
 * Names and guide links use the Chinese fields when the locale is Chinese and the English fields
 * otherwise. Clicking another tab moves the selection, rebinds both tabs and passes that model's
 * device list to click. getUrl reads the guide of whichever tab is selected at the moment it is
 * called.
 */
package com.norratix.earbuds.hearclarity.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.databinding.ItemModelsBinding
import com.norratix.earbuds.hearclarity.ext.ColorManager
import com.norratix.earbuds.hearclarity.ext.clickDelay
import com.norratix.earbuds.hearclarity.ext.setGradientBg
import com.norratix.earbuds.hearclarity.model.DevicesInfo
import com.norratix.earbuds.hearclarity.model.ModelsInfo
import com.norratix.earbuds.hearclarity.utils.LocaleUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder

class ModelsAdapter(
    private val mContext: Context?,
    val list: MutableList<ModelsInfo>,
    val click: (List<DevicesInfo>) -> Unit
) : BaseQuickAdapter<ModelsInfo, BaseDataBindingHolder<ItemModelsBinding>>(
    R.layout.item_models,
    list
) {

    var selectItemPos = 0

    override fun convert(holder: BaseDataBindingHolder<ItemModelsBinding>, item: ModelsInfo) {
        val binding = holder.dataBinding ?: return
        if (mContext == null) return
        // The locale is checked on every bind, so a rebind after a locale change shows the other
        // name.
        binding.tvName.text = if (LocaleUtils.isChineseLocale()) item.modelName else item.modelNameEn
        binding.tvName.setTextColor(
            if (selectItemPos == holder.adapterPosition) ColorManager.mainColor else ColorManager.color6C798C
        )
        // Only the selected tab gets a white background; the unselected tabs stay fully
        // transparent.
        binding.tvName.setGradientBg(
            if (selectItemPos == holder.adapterPosition) Color.WHITE else Color.TRANSPARENT,
            if (selectItemPos == holder.adapterPosition) Color.WHITE else Color.TRANSPARENT,
            Color.TRANSPARENT,
            12, 0, 12
        )
        // The bar is drawn the same way on every bind; only the visibility set below shows which
        // tab is selected.
        binding.vSelect.setGradientBg(
            ColorManager.mainColor,
            ColorManager.mainColor,
            Color.TRANSPARENT,
            3, 0, 3
        )
        binding.vSelect.visibility = if (selectItemPos == holder.adapterPosition) View.VISIBLE else View.GONE

        binding.root.clickDelay {
            if (selectItemPos != holder.adapterPosition) {
                val oldPosition = selectItemPos
                selectItemPos = holder.adapterPosition
                notifyItemChanged(oldPosition)
                notifyItemChanged(selectItemPos)
                // The callback receives the clicked model's modelList rather than a position, and
                // only when the selection actually changes.
                click(item.modelList)
            }
        }


    }

    /**
     * Returns the selected model's guide link in Chinese or English by locale, so selectItemPos
     * must be a valid index into list when this is called.
     */
    fun getUrl(): String? {
        return if (LocaleUtils.isChineseLocale()) {
            list[selectItemPos].modelGuide
        } else {
            list[selectItemPos].modelGuideEn
        }
    }
}
