/*
 * Draws an audiogram grid and, once setResult has supplied a result, each ear's thresholds on it.
 * onDraw first paints the dB lines and labels, then one column per entry of
 * HearingTestResult.FREQUENCIES with its label, and stops there when no result is set. Otherwise
 * it plots the right ear, then the left over it, all with one shared Paint. At the end it sets the
 * Paint's style back to FILL so the next pass draws filled text.
 */
package com.norratix.earbuds.hearclarity.heartest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult;

/**
 * An audiogram: the frequencies of HearingTestResult across (equal steps, one octave each), the
 * level in dB HL down from -10 to 120, the right ear as red circles and the left as blue crosses,
 * each joined by a line.
 */
public class AudiogramView extends View {

    /**
     * Ends of the dB axis. A level maps to top + height * (db - MIN_DB) / 130, so -10 is the top
     * line, 120 the bottom and 55 exactly halfway.
     */
    private static final int MIN_DB = -10;
    private static final int MAX_DB = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read once at construction; every margin, text size and mark is in dp multiplied by it, e.g.
     * the 40 dp left margin is 120 px at density 3.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private HearingTestResult result;

    public AudiogramView(Context context) {
        super(context);
    }

    public AudiogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * invalidate schedules a redraw; passing null removes the plotted lines and leaves only the
     * grid.
     */
    public void setResult(HearingTestResult result) {
        this.result = result;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = 40 * density, top = 24 * density;
        float width = getWidth() - left - 16 * density, height = getHeight() - top - 8 * density;
        int count = HearingTestResult.FREQUENCIES.length;
        paint.setTextSize(10 * density);
        paint.setStrokeWidth(1);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.gray_mid));
        paint.setTextAlign(Paint.Align.RIGHT);
        // Fourteen horizontal lines, one every 10 dB from -10 to 120, each labelled just left of
        // the grid.
        for (int db = MIN_DB; db <= MAX_DB; db += 10) {
            float y = top + height * (db - MIN_DB) / (MAX_DB - MIN_DB);
            canvas.drawLine(left, y, left + width, y, paint);
            canvas.drawText(String.valueOf(db), left - 4 * density, y + 4 * density, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            // Columns are spread evenly by index, not by Hz: with n frequencies, column i sits at
            // i/(n-1) of the width.
            float x = left + width * i / (count - 1);
            canvas.drawLine(x, top, x, top + height, paint);
            int frequency = HearingTestResult.FREQUENCIES[i];
            // From 1000 Hz up the label is shortened by whole-number division, e.g. 2000 becomes
            // "2k" while 500 stays "500".
            canvas.drawText(frequency < 1000 ? String.valueOf(frequency) : frequency / 1000 + "k", x, top - 8 * density, paint);
        }
        if (result == null) return;
        paint.setStrokeWidth(2 * density);
        paint.setStyle(Paint.Style.STROKE);
        float mark = 5 * density;
        // The right ear (false) is drawn first, so where both ears share a point the blue left
        // cross lies on top of the red circle.
        for (boolean isLeft : new boolean[]{false, true}) {
            paint.setColor(isLeft ? Color.BLUE : Color.RED);
            float lastX = 0, lastY = 0;
            for (int i = 0; i < count; i++) {
                float x = left + width * i / (count - 1);
                float y = top + height * (result.getThreshold(isLeft, i) - MIN_DB) / (MAX_DB - MIN_DB);
                if (isLeft) {
                    canvas.drawLine(x - mark, y - mark, x + mark, y + mark, paint);
                    canvas.drawLine(x - mark, y + mark, x + mark, y - mark, paint);
                } else {
                    canvas.drawCircle(x, y, mark, paint);
                }
                // Each point after the first is joined to the previous one; lastX and lastY start
                // at 0 but are never used for the first point.
                if (i > 0) canvas.drawLine(lastX, lastY, x, y, paint);
                lastX = x;
                lastY = y;
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
