/*
 * Hearing-test entry screen. It offers viewing the audiogram, a quick or in-depth test, and manual
 * audiogram entry. Each button is throttled by `clickDelay` and calls a launcher. Every launcher
 * reads the current device from `MainActivity.homeFragment`, so the fragment must be hosted by
 * `MainActivity`. When that device is `Parcelable` it is sent as `key_device_info` to the target
 * activity. Otherwise a toast asks the user to connect the device.
 */
package com.norratix.earbuds.hearclarity.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.widget.TextViewCompat
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.activity.MainActivity
import com.norratix.earbuds.hearclarity.base.BaseVmDbFragment
import com.norratix.earbuds.hearclarity.databinding.FragmentAudiometryBinding
import com.norratix.earbuds.hearclarity.ext.clickDelay
import com.norratix.earbuds.hearclarity.ext.setGradientBg
import com.norratix.earbuds.hearclarity.heartest.HearingInputActivity
import com.norratix.earbuds.hearclarity.heartest.HearingTestResultActivity
import com.norratix.earbuds.hearclarity.heartest.NoiseDetectionActivity
import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult
import com.norratix.earbuds.hearclarity.utils.LocaleUtils

/**
 * @Description 听力图fragment
 */
class AudiometryFragment : BaseVmDbFragment<FragmentAudiometryBinding>() {
    override fun bindLayoutId() = R.layout.fragment_audiometry

    override fun initView() {
        binding.tvMyListeningChart.clickDelay {
            launchAudiogram()
        }
        binding.quickTestButton.clickDelay {
            // The test type is sent as key_selected_hearing_test_type.
            launchNoiseDetectionActivity(testType = HearingTestResult.TEST_TYPE_QUICK)
        }
        binding.inDepthTestButton.clickDelay {
            launchNoiseDetectionActivity(testType = HearingTestResult.TEST_TYPE_IN_DEPTH)
        }
        binding.inputAudiogramBtn.clickDelay {
            launchAudiogramInputPage()
        }
        binding.inputAudiogramText.clickDelay {
            launchAudiogramInputPage()
        }
        // Sets the title style in code, replacing any appearance the layout gives it.
        TextViewCompat.setTextAppearance(binding.titleText, R.style.textExtraOrangeLarge)

        //如果是日本本地化,隐藏快速筛查和深入检测描述
        binding.tvQuickTestDescription.isGone = LocaleUtils.isJapaneseLocale()
        // The same locale check hides both descriptions together.
        binding.tvDepthTestDescription.isGone = LocaleUtils.isJapaneseLocale()


        // Using the same colour at both ends gives a solid white background with 16 dp rounded
        // corners.
        binding.tvMyListeningChart.setGradientBg(
            radius = 16f,
            dominantColor = Color.WHITE,
            auxiliaryColor = Color.WHITE
        )
        binding.quickTestButton.background  = ContextCompat.getDrawable(mContext, R.drawable.btn_square_orange)
        binding.inDepthTestButton.background  = ContextCompat.getDrawable(mContext, R.drawable.btn_square_orange)
    }

    /**
     * `testType` is one of the `HearingTestResult` test-type constants passed by the two test
     * buttons.
     */
    private fun launchNoiseDetectionActivity(testType: Int) {
        // The cast throws if the host is not `MainActivity`. A null device fails the `is
        // Parcelable` check, so it falls through to the toast.
        val device = (mContext as MainActivity).homeFragment.device
        if (device is Parcelable) {
            val intent = Intent(mContext, NoiseDetectionActivity::class.java)
            intent.putExtra("key_device_info", device)
            intent.putExtra("key_selected_hearing_test_type", testType)
            intent.putExtra("key_app_type", 1)
            // The request is started on the host activity, not the fragment. The result with
            // request code 200 therefore comes back through that activity's `onActivityResult`.
            mContext.startActivityForResult(intent, 200)
        } else {
            Toast.makeText(mContext, getString(R.string.please_connect_the_device_first), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Opens manual audiogram entry, passing only the device.
     */
    private fun launchAudiogramInputPage() {
        val device = (mContext as MainActivity).homeFragment.device
        if (device is Parcelable) {
            val intent = Intent(mContext, HearingInputActivity::class.java)
            intent.putExtra("key_device_info", device)
            startActivity(intent)
        } else {
            Toast.makeText(mContext, getString(R.string.please_connect_the_device_first), Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Opens the results screen. It passes the same `key_app_type` value as the test launch, plus a
     * fixed `key_audiogram_type`.
     */
    private fun launchAudiogram() {
        val device = (mContext as MainActivity).homeFragment.device
        if (device is Parcelable) {
            val intent = Intent(mContext, HearingTestResultActivity::class.java)
            intent.putExtra("key_device_info", device)
            intent.putExtra("key_audiogram_type", 1)
            intent.putExtra("key_app_type", 1)
            startActivity(intent)
        } else {
            Toast.makeText(mContext, getString(R.string.please_connect_the_device_first), Toast.LENGTH_LONG).show()
        }
    }
}
