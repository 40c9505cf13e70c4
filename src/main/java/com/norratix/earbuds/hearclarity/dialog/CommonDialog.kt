/*
 * Shows a centered confirm dialog. It reports which of its two buttons was pressed. Texts and
 * listeners can come from the constructor or from the setters below. initView reads the fields
 * when it builds the view, so setters only take effect if they are called before initView runs.
 */
package com.norratix.earbuds.hearclarity.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.norratix.earbuds.hearclarity.base.BaseDialog
import com.norratix.earbuds.hearclarity.databinding.DialogCommonBinding
import com.norratix.earbuds.hearclarity.ext.clickDelay

class CommonDialog @JvmOverloads constructor(
    private val context: Context,
    private var title: String? = null,
    private var message: String? = null,
    private var leftButton: String = "确定",
    private var rightButton: String? = null,
    private val callBack: (state: Boolean) -> Unit = {}
) :
    BaseDialog<DialogCommonBinding>(context, gravity = Gravity.CENTER) {
    override fun getViewBinding(): DialogCommonBinding {
        return DialogCommonBinding.inflate(layoutInflater, null, false)
    }

    override fun initView() {
        // Title and message are filled and made visible only when non-null; otherwise those views
        // keep the layout's own visibility.
        title?.let {
            binding.tvTitle.text = it
            binding.tvTitle.visibility = View.VISIBLE
        }
        message?.let {
            binding.tvContent.text = it
            binding.tvContent.visibility = View.VISIBLE
        }
        binding.tvSure.text = leftButton
        // A null rightButton leaves tvCancel and its divider line1 at the layout's visibility.
        rightButton?.let {
            binding.tvCancel.text = it
            binding.tvCancel.visibility = View.VISIBLE
            binding.line1.visibility = View.VISIBLE
        }

        // Each button dismisses first, then calls the constructor lambda with true or false, then
        // the matching Runnable if one was set, so both callbacks fire for one tap.
        binding.tvSure.clickDelay {
            dismiss()
            callBack.invoke(true)
            yesListener?.run()
        }

        binding.tvCancel.clickDelay {
            dismiss()
            callBack.invoke(false)
            noListener?.run()
        }
    }

    // Setters for callers that build the dialog first and fill it before show().
    private var yesListener: Runnable? = null
    private var noListener: Runnable? = null

    // Overrides Dialog.setTitle only to store the text as a String; it reaches tvTitle when
    // initView runs.
    override fun setTitle(title: CharSequence?) {
        this.title = title?.toString()
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setYesOnclickListener(text: String, listener: Runnable) {
        leftButton = text
        yesListener = listener
    }

    // Giving rightButton a value here is what makes tvCancel and line1 visible in initView.
    fun setNoOnclickListener(text: String, listener: Runnable) {
        rightButton = text
        noListener = listener
    }

}
