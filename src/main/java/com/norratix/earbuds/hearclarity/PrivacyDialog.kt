/*
 * Builds the consent dialog on BaseDialog with the common dialog layout, filling in its title,
 * body and two buttons and wiring their clicks. The activity passed in supplies the strings and
 * preferences, and both buttons finish it.
 */
package com.norratix.earbuds.hearclarity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import com.norratix.earbuds.hearclarity.activity.MainActivity
import com.norratix.earbuds.hearclarity.base.BaseDialog
import com.norratix.earbuds.hearclarity.databinding.DialogCommonBinding
import com.norratix.earbuds.hearclarity.ext.clickDelay

/**
 * First-run consent, shown by the splash screen. Agreeing stores "agree" = true in the "data"
 * preferences, opens MainActivity and closes the splash; refusing closes the splash, leaving the
 * app. It cannot be dismissed any other way.
 */
class PrivacyDialog(private val activity: Activity) :
    BaseDialog<DialogCommonBinding>(activity, gravity = Gravity.CENTER) {

    override fun getViewBinding(): DialogCommonBinding {
        return DialogCommonBinding.inflate(layoutInflater, null, false)
    }

    override fun initView() {
        // With both set to false, neither back presses nor outside taps close it, so only the two
        // buttons do.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        binding.tvTitle.text = activity.getString(R.string.privacy_agreement)
        binding.tvTitle.visibility = View.VISIBLE
        binding.tvContent.text = activity.getString(R.string.privacy_dialog_content)
        binding.tvContent.visibility = View.VISIBLE
        binding.tvSure.text = activity.getString(R.string.agree)
        binding.tvCancel.text = activity.getString(R.string.disagree)
        binding.tvCancel.visibility = View.VISIBLE
        binding.line1.visibility = View.VISIBLE

        binding.tvSure.clickDelay {
            // apply() writes in the background, so the flag is in memory at once but may reach
            // disk only after the activity has finished.
            activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putBoolean("agree", true).apply()
            // Dismissed before the activity finishes, so the dialog is not left attached to a
            // closing window.
            dismiss()
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
        binding.tvCancel.clickDelay {
            dismiss()
            activity.finish()
        }
    }
}
