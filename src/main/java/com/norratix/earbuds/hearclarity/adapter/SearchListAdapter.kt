/*
 * Feeds a RecyclerView from its own copy of a Device list and builds every row in code, with no
 * layout file. onCreateViewHolder assembles a padded vertical LinearLayout holding two TextViews,
 * whose styling is fixed once by isHearAid at construction. onBindViewHolder fills those TextViews
 * from deviceList at the given position and attaches the tap. updateDeviceList is the only way to
 * change the data, and it redraws all rows.
 */
package com.norratix.earbuds.hearclarity.adapter

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.norratix.earbuds.bluetoothlibrary.model.Device
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.ext.clickDelay
import com.norratix.earbuds.hearclarity.ext.dp2px

/**
 * The earbuds found by the scan: one row (name above address) per device. A tap hands the row's
 * device to the listener. Hearing-aid screens (isHearAid) show the names in orange.
 */
class SearchListAdapter(
    private val mContext: Context,
    list: List<Device>,
    private val listener: OnDeviceClickListener,
    private val isHearAid: Boolean
) : RecyclerView.Adapter<SearchListAdapter.ViewHolder>() {

    fun interface OnDeviceClickListener {
        fun onDeviceClick(device: Device)
    }

    /**
     * The devices shown, in order; replaced as a whole by updateDeviceList.
     */
    var deviceList: List<Device> = ArrayList(list)
        private set

    /**
     * Copying means later changes to the caller's list stay invisible until the next call;
     * notifyDataSetChanged then rebinds every visible row, as no per-item change is worked out.
     */
    fun updateDeviceList(list: List<Device>) {
        deviceList = ArrayList(list)
        notifyDataSetChanged()
    }

    class ViewHolder(val root: LinearLayout, val tvName: TextView, val tvAddress: TextView) :
        RecyclerView.ViewHolder(root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * toInt truncates the dp2px result, so 32.9 pixels becomes 32.
         */
        val padding = 16.dp2px().toInt()
        val root = LinearLayout(mContext).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            // Set by hand because the row is built without inflating against the parent: full
            // width, as tall as its text.
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        val tvName = TextView(mContext)
        if (isHearAid) {
            TextViewCompat.setTextAppearance(tvName, R.style.textOrangeMidLarge)
        } else {
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tvName.setTextColor(ContextCompat.getColor(mContext, R.color.text_dark))
        }
        val tvAddress = TextView(mContext).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(ContextCompat.getColor(mContext, R.color.text_gray))
        }
        root.addView(tvName)
        root.addView(tvAddress)
        return ViewHolder(root, tvName, tvAddress)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = deviceList[position]
        holder.tvName.text = device.deviceName
        holder.tvAddress.text = device.deviceAddress
        // The device captured here is the one reported, not whatever sits at this position when
        // the tap comes.
        holder.root.clickDelay {
            listener.onDeviceClick(device)
        }
    }

    override fun getItemCount(): Int = deviceList.size
}
