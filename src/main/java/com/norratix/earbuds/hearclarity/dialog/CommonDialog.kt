package com.norratix.earbuds.hearclarity.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.norratix.earbuds.hearclarity.base.BaseDialog
import com.norratix.earbuds.hearclarity.databinding.DialogCommonBinding
import com.norratix.earbuds.hearclarity.ext.clickDelay

/**
 * Confirm/cancel dismiss the dialog first and then report true/false through callBack, so the
 * callback runs after the dialog is closed.
 */
class CommonDialog(
    private val context: Context,
    private val title: String? = null,
    private val content: String? = null,
    private val sureTxt: String = "确定",
    private val cancelTxt: String? = null,
    private val callBack: (state: Boolean) -> Unit = {}
) :
    BaseDialog<DialogCommonBinding>(context, gravity = Gravity.CENTER) {
    override fun getViewBinding(): DialogCommonBinding {
        return DialogCommonBinding.inflate(layoutInflater, null, false)
    }

    override fun initView() {
        // Title, content and the cancel button are shown only when their text is non-null.
        title?.let {
            getBinding().tvTitle.text = it
            getBinding().tvTitle.visibility = View.VISIBLE
        }
        content?.let {
            getBinding().tvContent.text = it
            getBinding().tvContent.visibility = View.VISIBLE
        }
        getBinding().tvSure.text = sureTxt
        cancelTxt?.let {
            getBinding().tvCancel.text = it
            getBinding().tvCancel.visibility = View.VISIBLE
            // The divider is shown only together with the cancel button.
            getBinding().line1.visibility = View.VISIBLE
        }

        getBinding().tvSure.clickDelay {
            dismiss()
            callBack.invoke(true)
        }

        getBinding().tvCancel.clickDelay {
            dismiss()
            callBack.invoke(false)
        }
    }

}
