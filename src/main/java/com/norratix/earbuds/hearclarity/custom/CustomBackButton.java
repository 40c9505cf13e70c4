package com.norratix.earbuds.hearclarity.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norratix.earbuds.hearclarity.R;

/**
 * Back arrow of CustomTitleBar, drawn as a chevron. Blue normally (orange after setColorToOrange),
 * gray while pressed or disabled.
 */
public class CustomBackButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean isOrange = false;

    public CustomBackButton(Context context) {
        super(context);
        init();
    }

    public CustomBackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setBackButtonToBlue();
    }

    /**
     * From now on the normal colour is orange instead of blue.
     */
    public void setColorToOrange() {
        isOrange = true;
        setBackButtonToBlue();
    }

    /**
     * The normal colour: blue, or orange after setColorToOrange.
     */
    public void setBackButtonToBlue() {
        setColor(isOrange ? R.color.orange_color : R.color.main_color);
    }

    public void setBackButtonToGray() {
        setColor(R.color.gray_mid);
    }

    private void setColor(int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // "<" centred in the view, half as tall as the view.
        path.reset();
        path.moveTo(cx + size / 4f, cy - size / 2f);
        path.lineTo(cx - size / 4f, cy);
        path.lineTo(cx + size / 4f, cy + size / 2f);
        canvas.drawPath(path, paint);
    }
}
