/*
 * Shows a centered dialog whose ivLoading image spins endlessly. initView lets the back key cancel
 * it but ignores touches outside, then builds and starts the rotation. show starts the same shared
 * AnimationSet again after super.show(), so the spin is restarted on each show.
 */
package com.norratix.earbuds.hearclarity.dialog

import android.content.Context
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.norratix.earbuds.hearclarity.base.BaseDialog
import com.norratix.earbuds.hearclarity.databinding.DialogLoadingBinding

class LoadingDialog(private val context: Context) :
    BaseDialog<DialogLoadingBinding>(context, gravity = Gravity.CENTER) {
    override fun getViewBinding(): DialogLoadingBinding {
        return DialogLoadingBinding.inflate(layoutInflater, null, false)
    }

    override fun initView() {
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(false)
        startLoadingAnimation()
    }


    /**
     * Shared by startLoadingAnimation() and show(), so any show can restart the same rotation.
     */
    private val animationSet = AnimationSet(true)

    /**
     * Each call adds another RotateAnimation to the shared set, so the set holds one rotation per
     * call. The rotation turns from 0 to 359 degrees around the view's center.
     */
    private fun startLoadingAnimation() {

        //旋转动画效果
        val rotateAnimation = RotateAnimation(
            0f,
            359f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )

        // Repeats until the animation is cleared or replaced.
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.startOffset = 0
        //旋转一周的时间
        rotateAnimation.duration = 1800L
        //时间插值器，匀速
        animationSet.interpolator = LinearInterpolator()
        //动画集添加动画
        animationSet.addAnimation(rotateAnimation)
        //开始动画
        binding.ivLoading.startAnimation(animationSet)
    }

    override fun show() {
        super.show()
        // Calls startAnimation again with the same set after super.show().
        binding.ivLoading.startAnimation(animationSet)
    }
}
