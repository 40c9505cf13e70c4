/*
 * Sets up a settings-style screen with three rounded white rows: one opens the about screen, and
 * the other two open the privacy policy and the user agreement. For those two rows, the device
 * locale picks where the tap goes. A Chinese locale opens the in-app web view, with a page key in
 * the "webName" extra. A Japanese locale opens the Japanese web page in an external viewer, and
 * any other locale opens the English one.
 */
package com.norratix.earbuds.hearclarity.fragments

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.activity.AboutActivity
import com.norratix.earbuds.hearclarity.base.BaseVmDbFragment
import com.norratix.earbuds.hearclarity.databinding.FragmentMineBinding
import com.norratix.earbuds.hearclarity.ext.clickDelay
import com.norratix.earbuds.hearclarity.ext.setGradientBg
import com.norratix.earbuds.hearclarity.tuning.WebViewActivity
import com.norratix.earbuds.hearclarity.utils.LocaleUtils

class MineFragment : BaseVmDbFragment<FragmentMineBinding>() {
    override fun bindLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {
        // Each row gets the same 12f radius with white as both gradient colours, so all three
        // cards look flat white and rounded.
        binding.vAbout.setGradientBg(12f, Color.WHITE, Color.WHITE)
        binding.vPrivacy.setGradientBg(12f, Color.WHITE, Color.WHITE)
        binding.vUserAgreement.setGradientBg(12f, Color.WHITE, Color.WHITE)
        binding.vAbout.clickDelay{
            AboutActivity.start(mContext)
        }
        binding.vPrivacy.clickDelay {
            when {
                // The Chinese check comes first, so a locale that both checks accept takes the
                // in-app page.
                LocaleUtils.isChineseLocale() -> {
                    val intent = Intent(mContext, WebViewActivity::class.java)
                    intent.putExtra("webName", "privacy")
                    startActivity(intent)
                }
                LocaleUtils.isJapaneseLocale() -> {
                    val uri = Uri.parse("http://www.vendor.example/agreement/?lang=ja")
                    val intent = Intent(Intent.ACTION_VIEW)
                    // FLAG_ACTIVITY_NEW_TASK starts the viewing activity in its own task instead
                    // of on this app's back stack.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.data = uri
                    startActivity(intent)
                }
                else -> {
                    val uri = Uri.parse("http://www.vendor.example/agreement/?lang=en")
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.data = uri
                    startActivity(intent)
                }
            }
        }
        binding.vUserAgreement.clickDelay {
            when {
                LocaleUtils.isChineseLocale() -> {
                    val intent = Intent(mContext, WebViewActivity::class.java)
                    // Uses the same web view as the privacy row, with "user" instead of "privacy"
                    // as the webName extra.
                    intent.putExtra("webName", "user")
                    startActivity(intent)
                }
                LocaleUtils.isJapaneseLocale() -> {
                    val uri = Uri.parse("http://vendor.example/static/user-agreement.html?lang=ja")
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.data = uri
                    startActivity(intent)
                }
                else -> {
                    // Every locale that is neither Chinese nor Japanese falls back to the English
                    // page.
                    val uri = Uri.parse("http://vendor.example/static/user-agreement.html?lang=en")
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.data = uri
                    startActivity(intent)
                }
            }

        }
    }
}
