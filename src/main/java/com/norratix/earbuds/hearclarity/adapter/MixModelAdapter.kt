/*
 * Lists mix modes, each with a name and an icon chosen by row position, and marks the row at
 * selectItemPos through the view's selected state. Clicking an unselected row moves the selection,
 * rebinds the old and new rows, then passes the new position to onPosition. The caller therefore
 * hears only of real changes and never of a click on the row that is already selected.
 */
package com.norratix.earbuds.hearclarity.adapter

import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.databinding.ItemMixModeBinding
import com.norratix.earbuds.hearclarity.ext.clickDelay
import com.norratix.network.retrofit.model.MixModelInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder

class MixModelAdapter(
    list: MutableList<MixModelInfo>,
    private val onPosition: (Int) -> Unit
) :
    BaseQuickAdapter<MixModelInfo, BaseDataBindingHolder<ItemMixModeBinding>>(
        R.layout.item_mix_mode, list
    ) {

    var selectItemPos = 0

    override fun convert(holder: BaseDataBindingHolder<ItemMixModeBinding>, item: MixModelInfo) {
        val binding = holder.dataBinding ?: return

        // 设置模式名称
        binding.tvName.text = item.name

        // 根据位置设置不同的图标
        val iconRes = when (holder.adapterPosition) {
            0 -> R.drawable.item_mix_style_0
            1 -> R.drawable.item_mix_style_1
            2 -> R.drawable.item_mix_style_2
            else -> R.drawable.item_mix_style_0
        }
        binding.icon.setImageResource(iconRes)

        // 设置选中状态
        binding.root.isSelected = selectItemPos == holder.adapterPosition

        binding.root.clickDelay {
            if (selectItemPos != holder.adapterPosition) {
                val oldPosition = selectItemPos
                selectItemPos = holder.adapterPosition
                notifyItemChanged(oldPosition)
                notifyItemChanged(selectItemPos)
                // Runs after both rows are queued for rebinding and receives the new position,
                // e.g. 2 after a click on the third row.
                onPosition.invoke(selectItemPos)
            }
        }
    }
}
