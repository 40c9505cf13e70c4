/*
 * Shows a static about screen with a fixed version label and a logo picked by locale; start is the
 * helper that other screens use to open it.
 */
package com.norratix.earbuds.hearclarity.activity

import android.content.Context
import android.content.Intent
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.base.BasesActivity
import com.norratix.earbuds.hearclarity.databinding.ActivityAboutBinding
import com.norratix.earbuds.hearclarity.utils.LocaleUtils

class AboutActivity : BasesActivity<ActivityAboutBinding>() {

    override fun initView() {
        binding.tvVersion.text = "版本号: v2.3.0"
        // Japanese locales get their own launcher foreground image, and every other locale gets
        // the default one.
        if (LocaleUtils.isJapaneseLocale()){
            binding.ivLogo.setImageResource(R.mipmap.ic_launcher_foreground_ja)
        }else{
            binding.ivLogo.setImageResource(R.mipmap.ic_launcher_foreground)
        }
    }

    override fun bindLayoutId() = R.layout.activity_about

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }
}
