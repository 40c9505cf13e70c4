/*
 * Binds each device to a white card that shows its description and an icon fetched from a remote
 * path. A click on any row is passed straight to the click callback, which is not told which
 * device was clicked.
 */
package com.norratix.earbuds.hearclarity.adapter

import android.content.Context
import android.graphics.Color
import com.norratix.earbuds.hearclarity.MyApplication
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.databinding.ItemDevicesBinding
import com.norratix.earbuds.hearclarity.ext.clickDelay
import com.norratix.earbuds.hearclarity.ext.loadImage
import com.norratix.earbuds.hearclarity.ext.setGradientBg
import com.norratix.earbuds.hearclarity.model.DevicesInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder

class DevicesAdapter(
    private val mContext: Context?,
    val list: MutableList<DevicesInfo>,
    val click: () -> Unit
) : BaseQuickAdapter<DevicesInfo, BaseDataBindingHolder<ItemDevicesBinding>>(
    R.layout.item_devices,
    list
) {
    var selectItemPos = 0

    override fun convert(holder: BaseDataBindingHolder<ItemDevicesBinding>, item: DevicesInfo) {
        val binding = holder.dataBinding ?: return
        if (mContext == null) return
        binding.clRoot.setGradientBg(12f, Color.WHITE, Color.WHITE)
        binding.tvName.text = item.deviceDesc
        // The path is the app's configDns prefix, then the item's iconConnect name, then ".webp";
        // with iconConnect "abc" it ends in "abc.webp".
        binding.ivIcon.loadImage(MyApplication.instance.configDns + item.iconConnect + ".webp")


        binding.root.clickDelay {
            // No item or position is passed, so the caller must tell from elsewhere which device
            // the click refers to.
            click()
        }
    }
}
