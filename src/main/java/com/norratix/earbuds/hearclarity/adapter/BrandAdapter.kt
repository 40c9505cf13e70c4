/*
 * Shows brand names as rounded pills in which only the row at selectItemPos is drawn
 * white-on-main-color and every other row is dark-on-white. Clicking another row moves the
 * selection and rebinds the old and new rows, so convert redraws both in their new colors. The
 * selection lives only in this adapter, and no callback reports it.
 */
package com.norratix.earbuds.hearclarity.adapter

import android.content.Context
import android.graphics.Color
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.databinding.ItemBrandBinding
import com.norratix.earbuds.hearclarity.ext.ColorManager
import com.norratix.earbuds.hearclarity.ext.clickDelay
import com.norratix.earbuds.hearclarity.ext.setGradientBg
import com.norratix.earbuds.hearclarity.model.BrandInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder

class BrandAdapter(
    private val mContext: Context?,
    list: MutableList<BrandInfo>
) : BaseQuickAdapter<BrandInfo, BaseDataBindingHolder<ItemBrandBinding>>(R.layout.item_brand, list) {
    /**
     * Starts at 0, so the first brand shows as selected before any click.
     */
    var selectItemPos = 0
    override fun convert(holder: BaseDataBindingHolder<ItemBrandBinding>, item: BrandInfo) {
        val binding = holder.dataBinding ?: return
        // With no context, nothing is bound and the row keeps its layout defaults.
        if (mContext == null) return
        binding.tvName.text = item.brandName
        binding.tvName.setTextColor(if (selectItemPos == holder.adapterPosition) Color.WHITE else ColorManager.color202A37)
        binding.tvName.setGradientBg(
            20f,
            if (selectItemPos == holder.adapterPosition) ColorManager.mainColor else Color.WHITE,
            if (selectItemPos == holder.adapterPosition) ColorManager.mainColor else Color.WHITE
        )

        binding.root.clickDelay {
            if (selectItemPos != holder.adapterPosition) {
                val oldPosition = selectItemPos
                selectItemPos = holder.adapterPosition
                // The old row is rebound to lose its highlight and the new row to gain it; moving
                // from 0 to 3 calls notifyItemChanged(0), then notifyItemChanged(3).
                notifyItemChanged(oldPosition)
                notifyItemChanged(selectItemPos)
            }
        }
    }
}
