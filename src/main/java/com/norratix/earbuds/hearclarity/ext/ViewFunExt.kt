/*
 * Extension helpers for views and images. `clickDelay` throttles repeated clicks, and
 * `getActivity` finds the hosting activity. The background helpers build a `GradientDrawable` and
 * convert dp inputs through `dp2px`, which reads the display density from
 * `MyApplication.instance`.
 */
package com.norratix.earbuds.hearclarity.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import com.norratix.earbuds.hearclarity.MyApplication
import com.norratix.earbuds.hearclarity.utils.AppViewOutlineProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File

/**
 * The listener closes over `viewCode` and `lastClickTime`. The first click always runs because
 * `viewCode` starts at 0. Later clicks run only if more than `spaceTime` ms have passed since the
 * last accepted one. With the default 600: clicks at 0, 400 and 700 ms run at 0 and 700.
 */
@JvmOverloads
fun View.clickDelay(spaceTime: Long = 600, clickAction: (View) -> Unit) {
    var viewCode = 0
    var lastClickTime: Long = 0
    setOnClickListener {
        if (this.hashCode() != viewCode) {
            viewCode = this.hashCode()
            lastClickTime = System.currentTimeMillis()
            clickAction.invoke(this)
        } else {
            //到了间隔时间可以再次点击，点击事件只会响应一次
            if (Math.abs(System.currentTimeMillis() - lastClickTime) > spaceTime) {
                lastClickTime = System.currentTimeMillis()
                clickAction.invoke(this)
            }
        }
    }
}
/**
 * Walks the wrapper chain through `baseContext` until it reaches an `Activity`. Returns null once
 * the context is not a `ContextWrapper`.
 */
fun View.getActivity(): Activity? {
    var context = context
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}



/**
 * Skips both Glide's memory cache and its disk cache, so each call decodes the file again and
 * picks up changes.
 */
fun ImageView.loadSquareAuthentication(
    context: Context,
    file: File,
    corners: Float = 1f
) {
    Glide.with(context)
        .load(file)
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .into(this)
}

/**
 * Returns a `Float` with 0.5 added, so a later `toInt()` rounds to nearest. For example, 16 dp at
 * density 2.75 gives 44.5, which truncates to 44.
 */
fun Int.dp2px() = this * MyApplication.instance.resources.displayMetrics.density + 0.5f

/**
 * Clips the view's drawing to the outline that `AppViewOutlineProvider` supplies.
 */
fun View.setRadius(radius: Float) {
    outlineProvider = AppViewOutlineProvider(radius)
    clipToOutline = true
}

@JvmOverloads
fun View.setGradientBg(radius: Float = 0f, dominantColor: Int, auxiliaryColor: Int) {
    val colors = intArrayOf(
        dominantColor, auxiliaryColor
    )
    val gradientDrawable = GradientDrawable().apply {
        gradientType = GradientDrawable.LINEAR_GRADIENT
        orientation = GradientDrawable.Orientation.LEFT_RIGHT
        this.colors = colors
        // The radius is truncated to whole dp before conversion, so 16.7f is treated as 16 dp.
        cornerRadius = radius.toInt().dp2px().toInt().toFloat()
    }
    background = gradientDrawable
}

/**
 * Fills with `color` and draws a `dominantColor` border. `coerceAtLeast(1)` keeps the border
 * visible: a width of 0.4 dp truncates to 0 and is raised to 1 px.
 */
fun View.setGradientBgStroke(dominantColor: Int, strokeWidth: Float,radius:Int=0,color:Int=Color.WHITE) {


    val circleDrawable =  GradientDrawable().apply {
        gradientType = GradientDrawable.LINEAR_GRADIENT
        orientation = GradientDrawable.Orientation.LEFT_RIGHT
        setColor(ColorStateList.valueOf(color))  // 圆形内部颜色
        val lineWidthInPx = strokeWidth.toInt().dp2px()
        this.setStroke(lineWidthInPx.toInt().coerceAtLeast(1), dominantColor)  // 圆形边线条
        cornerRadius = radius.dp2px().toInt().toFloat()
    }
    background = circleDrawable
}

fun View.setGradientBg(
    dominantColor: Int,
    auxiliaryColor: Int,
    topLeftRadius: Int = 0,
    topRightRadius: Int = 0,
    bottomLeftRadius: Int = 0,
    bottomRightRadius: Int = 0,
    isLeftRight: Boolean = true
) {
    val colors = intArrayOf(
        dominantColor, auxiliaryColor
    )
    val gradientDrawable = GradientDrawable().apply {
        gradientType = GradientDrawable.LINEAR_GRADIENT
        orientation =
            if (isLeftRight) GradientDrawable.Orientation.LEFT_RIGHT else GradientDrawable.Orientation.TOP_BOTTOM
        this.colors = colors
        // `cornerRadii` takes an x/y pair per corner in the order top-left, top-right,
        // bottom-right, bottom-left. Unlike the other overload, the values keep the 0.5 rounding
        // offset.
        cornerRadii = floatArrayOf(
            topLeftRadius.dp2px(),
            topLeftRadius.dp2px(),
            topRightRadius.dp2px(),
            topRightRadius.dp2px(),
            bottomRightRadius.dp2px(),
            bottomRightRadius.dp2px(),
            bottomLeftRadius.dp2px(),
            bottomLeftRadius.dp2px(),

            )
    }
    background = gradientDrawable
}
