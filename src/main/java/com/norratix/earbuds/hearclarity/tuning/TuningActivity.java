/*
 * Builds the tuning screen from two panel bindings inflated into one container and drives both
 * panels through IOperatorOpenClose. Both panels are opened once both have been added, and on
 * teardown each one is closed and then destroyed. The operators list is the only state shared
 * between creation and teardown.
 */
package com.norratix.earbuds.hearclarity.tuning;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.norratix.earbuds.hearclarity.BaseActivity;
import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.databinding.ViewVolumeBinding;
import com.norratix.earbuds.hearclarity.databinding.ViewWnrBeamformingBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tuning panels (volume, WNR and beamforming) for the connected earbuds. Each panel is
 * opened when the screen is created, and closed and destroyed with it.
 */
public class TuningActivity extends BaseActivity
{
    private final List<IOperatorOpenClose> operators = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuning);

        // A missing key_app_type extra reads as 0, and setupEssentialComponents runs before
        // customTitleBar is used on the next line.
        int appType = getIntent().getIntExtra("key_app_type", 0);
        setupEssentialComponents(appType);
        customTitleBar.setTitle(getString(R.string.tuning));

        LinearLayout container = findViewById(R.id.tuning_container);
        // Passing true attaches each panel's layout to the container in the order added, so the
        // volume panel comes before the WNR and beamforming one.
        operators.add(new VolumnOperator(this, ViewVolumeBinding.inflate(getLayoutInflater(), container, true)));
        operators.add(new WNRBeamformingOperator(this, ViewWnrBeamformingBinding.inflate(getLayoutInflater(), container, true)));

        for (IOperatorOpenClose operator : operators)
        {
            operator.open();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Each panel is closed and then destroyed before the next is touched; clearing the list
        // afterwards leaves nothing that refers to the released panels.
        for (IOperatorOpenClose operator : operators)
        {
            operator.close();
            operator.destroy();
        }
        operators.clear();
        super.onDestroy();
    }
}
