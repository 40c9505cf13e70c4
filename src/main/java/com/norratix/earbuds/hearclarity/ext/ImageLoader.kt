/*
 * Loads a URL into an ImageView with Glide. It caches with DiskCacheStrategy.ALL, requests high
 * priority and shows a tenth-size thumbnail first.
 */
package com.norratix.earbuds.hearclarity.ext

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy

fun ImageView.loadImage(url: String?) {
    Glide.with(this.context)
        .load(url)
        .placeholder(0)
        .thumbnail(0.1f)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .priority(Priority.HIGH)
        .into(this)
}
