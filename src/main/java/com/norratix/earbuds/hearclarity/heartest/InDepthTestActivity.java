package com.norratix.earbuds.hearclarity.heartest;

import android.os.Bundle;
import android.view.View;

import com.norratix.earbuds.hearclarity.BaseActivity;
import com.norratix.earbuds.hearclarity.MyApplication;
import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.databinding.ActivityInDepthTestBinding;
import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult;

import java.util.Arrays;
import java.util.Random;

/**
 * The in-depth test: the left ear, then (after continue) the right, one round per frequency. Each
 * presentation plays one to three beeps at the level under test; an answer with the right count is
 * heard, any other count or "not heard" is not, and repeat plays the same beeps again. Heard goes
 * 10 dB down, not heard 5 dB up; the threshold is the level heard twice on the way up, or the
 * lowest level heard, or the highest level not heard. The finished result is saved and shown.
 */
public class InDepthTestActivity extends BaseActivity {

    static final int START_LEVEL = 40;
    static final int MIN_LEVEL = 5;
    static final int MAX_LEVEL = 100;

    private ActivityInDepthTestBinding binding;
    private View[] roundMarks;
    private final HearingTestResult result = new HearingTestResult();
    private final TonePlayer tonePlayer = new TonePlayer();
    private final Random random = new Random();
    /** Heard answers at each level (index level / 5) on the way up, in the current round. */
    private final int[] hits = new int[MAX_LEVEL / 5 + 1];
    private boolean isLeft = true;
    private int round;
    private int level;
    private boolean isAscending;
    private int beeps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityInDepthTestBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        getDevice(getIntent());
        setupEssentialComponents(getIntent().getIntExtra("key_app_type", 0));

        roundMarks = new View[]{binding.testRound1, binding.testRound2, binding.testRound3, binding.testRound4,
                binding.testRound5, binding.testRound6, binding.testRound7};
        binding.hearOnceButton.setOnClickListener(v -> answer(1));
        binding.hearTwiceButton.setOnClickListener(v -> answer(2));
        binding.hearThreeTimesButton.setOnClickListener(v -> answer(3));
        binding.notHearButton.setOnClickListener(v -> answer(0));
        binding.repeatButton.setOnClickListener(v -> play());
        binding.continueButton.setOnClickListener(v -> {
            binding.continueButton.setVisibility(View.GONE);
            binding.llTestTips.setVisibility(View.VISIBLE);
            startRound();
        });
        binding.continueButton.setVisibility(View.GONE);

        ((MyApplication) getApplication()).reduceVolumeToHalf();
        startRound();
    }

    @Override
    protected void onDestroy() {
        tonePlayer.stop();
        super.onDestroy();
    }

    private void startRound() {
        level = START_LEVEL;
        isAscending = false;
        Arrays.fill(hits, 0);
        for (int i = 0; i < roundMarks.length; i++) {
            roundMarks[i].setAlpha(i <= round ? 1f : 0.3f);
        }
        binding.testTitleFrequency.setText(getString(R.string.frequency_hz, HearingTestResult.FREQUENCIES[round]));
        present();
    }

    private void present() {
        binding.testTitleDb.setText(getString(R.string.db_value, level));
        beeps = 1 + random.nextInt(3);
        play();
    }

    private void play() {
        tonePlayer.play(HearingTestResult.FREQUENCIES[round], level, isLeft, beeps);
    }

    /** count: the beeps the user heard, 0 for not heard. */
    private void answer(int count) {
        boolean heard = count == beeps;
        if (heard ? level == MIN_LEVEL || isAscending && ++hits[level / 5] == 2 : level == MAX_LEVEL) {
            result.setThreshold(isLeft, round, level);
            nextRound();
            return;
        }
        isAscending = !heard;
        level = heard ? Math.max(MIN_LEVEL, level - 10) : level + 5;
        present();
    }

    private void nextRound() {
        if (++round < roundMarks.length) {
            startRound();
        } else if (isLeft) {
            // The right ear starts when the user continues.
            tonePlayer.stop();
            isLeft = false;
            round = 0;
            binding.testTitleSide.setText(R.string.right_ear);
            binding.llTestTips.setVisibility(View.GONE);
            binding.continueButton.setVisibility(View.VISIBLE);
        } else {
            tonePlayer.stop();
            result.testType = HearingTestResult.TEST_TYPE_IN_DEPTH;
            HearingTestResultActivity.saveAndShow(this, result);
        }
    }
}
