package com.norratix.earbuds.hearclarity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.norratix.earbuds.hearclarity.databinding.ActivityBeginHaBinding;
import com.norratix.earbuds.hearclarity.tuning.WebViewActivity;

/**
 * Start page of the hearing-aid flow: the start button goes to the device search; the privacy and
 * user agreement links open the bundled pages. The app has no accounts, so the login parts of the
 * layout stay hidden.
 */
public class BeginHaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityBeginHaBinding binding = ActivityBeginHaBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.emailNotVerifiedDialog.setVisibility(View.GONE);
        binding.loginButton.setVisibility(View.GONE);
        binding.tvAlreadyWithUs.setVisibility(View.GONE);

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            binding.versionInfo.setText("v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        binding.startButton.setOnClickListener(v -> launchDeviceSearchActivity());
        binding.tvYinsi.setOnClickListener(v -> launchWebView("privacy"));
        binding.tvYonghu.setOnClickListener(v -> launchWebView("user"));
    }

    private void launchDeviceSearchActivity() {
        Intent intent = new Intent(this, DeviceSearchActivity.class);
        intent.putExtra("key_app_type", 1);
        startActivity(intent);
    }

    /**
     * webName picks the page in WebViewActivity: "privacy" or "user".
     */
    private void launchWebView(String webName) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webName", webName);
        startActivity(intent);
    }
}
