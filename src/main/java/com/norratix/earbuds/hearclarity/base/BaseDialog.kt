/*
 * Shows a dialog whose content comes from a ViewBinding that a subclass builds. In onCreate the
 * binding is made and set as the content, the window takes the given gravity and full width, and
 * initView runs last.
 */
package com.norratix.earbuds.hearclarity.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.viewbinding.ViewBinding
import com.norratix.earbuds.hearclarity.R

/**
- 本项目的Dialog基类
- */
abstract class BaseDialog<VB : ViewBinding>(
    context: Context, val gravity: Int = Gravity.CENTER,
    val style: Int = R.style.dialogStyle
) : Dialog(context, style) {

    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        // 清除FLAG_ALT_FOCUSABLE_IM，使输入法可以弹出
        window?.run {
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }

        super.onCreate(savedInstanceState)

        // binding is assigned only here, so subclasses may use it in initView but reading it
        // before onCreate throws.
        binding = getViewBinding()
        setContentView(binding.root)

        val win = window ?: return
        win.setGravity(gravity)
        val lp = win.attributes
        // Only the width is forced, and the height keeps its existing value. The changed params
        // take effect once they are written back to the window.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT

        win.attributes = lp

        initView()
    }

    /**
     * 实例化 ViewBinding
     */
    abstract fun getViewBinding(): VB

    /**
     * 初始化view
     */
    abstract fun initView()

}
