/*
 * Decides the first screen from a stored consent flag: without it a privacy dialog is shown, with
 * it MainActivity starts and the splash closes. Any exception is printed and swallowed.
 */
package com.norratix.earbuds.hearclarity.activity

import android.content.Intent

import com.norratix.earbuds.hearclarity.PrivacyDialog
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.base.BasesActivity
import com.norratix.earbuds.hearclarity.databinding.ActivitySplashBinding

class SplashActivity : BasesActivity<ActivitySplashBinding>() {
    override fun initView() {
        try {
            val ss = getSharedPreferences("data", MODE_PRIVATE)
            val isAgree = ss.getBoolean("agree", false)
            if (!isAgree) {
                // The dialog is shown only if the activity is not already destroyed.
                if (!isDestroyed)
                    PrivacyDialog(this).show()
            } else {
                launchBeginHaActivity()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun isLightStatusBar() = false

    private fun launchBeginHaActivity() {
        // finish removes the splash so back from MainActivity cannot return to it.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun bindLayoutId(): Int = R.layout.activity_splash
}
