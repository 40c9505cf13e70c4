/*
 * Displays the latest saved hearing result for the device in the starting intent. saveAndShow is
 * how the test and input screens finish: it stamps and saves a result, then opens this screen.
 * onCreate finds the views and subscribes to EventBus before asking HearingTestResultOperator for
 * the result. onTestResultFound then fills the chart and table or, when the event carries null,
 * shows only the no-result text, and onDestroy drops the subscription.
 */
package com.norratix.earbuds.hearclarity.heartest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norratix.earbuds.hearclarity.BaseActivity;
import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.database.HearingTestResultOperator;
import com.norratix.earbuds.hearclarity.events.OnTestResultFoundEvent;
import com.norratix.earbuds.hearclarity.helper.Utility;
import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the latest saved audiogram: its date and test type, a chart and the threshold of each ear
 * at each frequency. With none saved, it says so.
 */
public class HearingTestResultActivity extends BaseActivity {

    /**
     * Found in onCreate before the query is made, so they are set by the time onTestResultFound
     * uses them.
     */
    private TextView audiogramInfo;
    private TextView noResultText;
    private LinearLayout resultTable;
    private AudiogramView audiogramChart;

    /**
     * Saves a finished result (taken now), opens this screen with the extras the caller got, and
     * closes the caller.
     */
    public static void saveAndShow(Activity from, HearingTestResult result) {
        // The time is set at save, so the date shown is when the test or input was finished.
        result.timestamp = System.currentTimeMillis();
        new HearingTestResultOperator().saveTestResult(result);
        // The caller's extras, such as the device and app type, are copied on so this screen shows
        // the same device. Finishing the caller keeps Back from returning into a finished test.
        from.startActivity(new Intent(from, HearingTestResultActivity.class).putExtras(from.getIntent()));
        from.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hearing_test_result);

        int appType = getIntent().getIntExtra("key_app_type", 0);
        getDevice(getIntent());
        setupEssentialComponents(appType);

        TextView deviceName = findViewById(R.id.device_name);
        if (device != null) {
            deviceName.setText(device.getDeviceName());
        }
        audiogramInfo = findViewById(R.id.audiogram_info);
        noResultText = findViewById(R.id.no_result_text);
        resultTable = findViewById(R.id.result_table);
        audiogramChart = findViewById(R.id.audiogram_chart);

        // Registered before the query, which posts its answer right away.
        EventBus.getDefault().register(this);
        new HearingTestResultOperator().queryTestResult();
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate; without it EventBus would keep holding this finished
        // activity and still deliver events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN delivery runs this on the UI thread whatever thread posts the event, which it needs
     * because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTestResultFound(OnTestResultFoundEvent event) {
        HearingTestResult result = event.hearingTestResult;
        // Cleared first so a second event replaces the rows instead of adding another set. The
        // chart is given the result even when it is null, so it drops old lines.
        resultTable.removeAllViews();
        audiogramChart.setResult(result);

        if (result == null) {
            audiogramInfo.setText("");
            noResultText.setVisibility(View.VISIBLE);
            resultTable.setVisibility(View.GONE);
            audiogramChart.setVisibility(View.GONE);
            return;
        }

        noResultText.setVisibility(View.GONE);
        resultTable.setVisibility(View.VISIBLE);
        audiogramChart.setVisibility(View.VISIBLE);
        audiogramInfo.setText(getString(R.string.audiogram_info,
                Utility.DateInString(getApplicationContext(), result.timestamp), getString(testTypeName(result.testType))));

        // A bold header row, then one row per frequency, with the left ear (getThreshold true) in
        // the middle column and the right ear last.
        addRow(getString(R.string.frequency), getString(R.string.left_ear_db), getString(R.string.right_ear_db), true);
        for (int i = 0; i < HearingTestResult.FREQUENCIES.length; i++) {
            addRow(getString(R.string.frequency_hz, HearingTestResult.FREQUENCIES[i]),
                    String.valueOf(result.getThreshold(true, i)),
                    String.valueOf(result.getThreshold(false, i)), false);
        }
    }

    /**
     * Any type other than in-depth or input, including an unknown one, is shown as the quick test.
     */
    private int testTypeName(int testType) {
        switch (testType) {
            case HearingTestResult.TEST_TYPE_IN_DEPTH:
                return R.string.in_depth_test;
            case HearingTestResult.TEST_TYPE_INPUT:
                return R.string.input_audiogram;
            default:
                return R.string.quick_test;
        }
    }

    /**
     * One table row of three equal columns; the header row is bold.
     */
    private void addRow(String frequency, String left, String right, boolean isHeader) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Six dp of vertical padding turned into pixels, e.g. 6 x 2.75 = 16.5 rounds to 17 at
        // density 2.75.
        int padding = Math.round(6 * getResources().getDisplayMetrics().density);
        row.setPadding(0, padding, 0, padding);
        for (String text : new String[]{frequency, left, right}) {
            TextView cell = new TextView(this);
            cell.setText(text);
            // TextView.setTextSize takes this value in sp.
            cell.setTextSize(14);
            cell.setTextColor(ContextCompat.getColor(this, isHeader ? R.color.text_gray : R.color.text_dark));
            if (isHeader) {
                cell.setTypeface(cell.getTypeface(), android.graphics.Typeface.BOLD);
            }
            // Width 0 with weight 1 on each cell splits the row into three equal columns whatever
            // the text length.
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        resultTable.addView(row);
    }
}
