/*
 * Draws an on/off switch as a track background with two dot images, only one of which is visible
 * at a time. A tap on the container, when enabled, swaps the track colour at once and slides the
 * visible dot 90 pixels over 200 ms. At the animation's end, setSwitchToOn or setSwitchToOff sets
 * the state, swaps the dots and notifies the listener. setChecked goes through the same two
 * methods, so setting the switch from code also notifies the listener. isSwitchOn only changes at
 * the end of the animation, so it still reads the old value while the dot moves.
 */
package com.norratix.earbuds.hearclarity.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.norratix.earbuds.hearclarity.R;

public class CustomSwitch extends LinearLayout {

    private Context context;
    private boolean isSwitchOn = false;
    /**
     * In milliseconds, as passed to Animation.setDuration.
     */
    private static final int ANIMATION_DURATION = 200;

    private RelativeLayout buttonBackground;
    private ImageView dotButtonOff;
    
    private ImageView dotButtonOn;
    private int buttonBackgroundWidth = 0;
    private int dotWidth = 0;
    private float dotStartPosition = 0;
    private OnSwitchClickListener switchClickListener;
    private boolean isOrangeLayout = false;

    public CustomSwitch(Context context) {
        super(context);
        this.context = context;
        prepareLayout(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        prepareLayout(context);
    }

    public void setSwitchToOrange() {
        this.isOrangeLayout = true;
    }

    public void setSwitchToOn() {
        isSwitchOn = true;
        buttonBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_switch_base_blue));
        dotButtonOn.setVisibility(VISIBLE);
        dotButtonOff.setVisibility(INVISIBLE);
        // When the view is disabled, the state and visuals still change and only the callback is
        // skipped. With no listener, the enabled check is never reached.
        if (switchClickListener != null) {
            if (!this.isEnabled()) return;
            switchClickListener.onSwitchClick(true);
        }
    }

    public void setSwitchToOff() {
        isSwitchOn = false;
        buttonBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_switch_base_gray));
        dotButtonOn.setVisibility(INVISIBLE);
        dotButtonOff.setVisibility(VISIBLE);
        if (switchClickListener != null) {
            if (!this.isEnabled()) return;
            switchClickListener.onSwitchClick(false);
        }
    }

    /**
     * Not a silent setter: each branch notifies the listener when the view is enabled.
     */
    public void setChecked(boolean isChecked) {
        if (isChecked) {
            setSwitchToOn();
        } else {
            setSwitchToOff();
        }
    }

    public boolean isSwitchOn() {
        return this.isSwitchOn;
    }

    public interface OnSwitchClickListener {
        void onSwitchClick(boolean isOn);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    private void prepareLayout(Context context) {
        inflate(context, R.layout.custom_switch, this);
        LinearLayout switchContainer = findViewById(R.id.switch_container);

        switchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on the first layout pass, so it runs once.
                switchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        buttonBackground = findViewById(R.id.switch_background);
        dotButtonOff = findViewById(R.id.switch_dot_0ff);
        dotButtonOn = findViewById(R.id.switch_dot_on);



        switchContainer.setOnClickListener(v -> {
            // A disabled switch ignores taps entirely, with no animation or state change.
            if (!this.isEnabled()) return;

            if (!isSwitchOn) {
                buttonBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_switch_base_blue));
                // Moves 0 to 90 pixels along x. The animation does not keep its end position, so
                // the swap to the on dot in onAnimationEnd gives the final look.
                Animation slide = new TranslateAnimation(0, 90, 0, 0);
                slide.setInterpolator(new AccelerateDecelerateInterpolator());
                slide.setDuration(ANIMATION_DURATION);
                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setSwitchToOn();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The off dot is the visible one here. A second tap before the end still sees
                // isSwitchOn as false and starts the same animation again.
                dotButtonOff.startAnimation(slide);
            } else {
                buttonBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_switch_base_gray));
                // Mirror of the case above: the dot moves -90 pixels, then setSwitchToOff swaps
                // back to the off dot.
                Animation slide = new TranslateAnimation(0, -90, 0, 0);
                slide.setInterpolator(new AccelerateDecelerateInterpolator());
                slide.setDuration(ANIMATION_DURATION);
                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setSwitchToOff();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                dotButtonOn.startAnimation(slide);
            }
        });

    }

    /**
     * May be null, in which case the state still toggles with no callback.
     */
    public void setSwitchClickListener(OnSwitchClickListener listener) {
        this.switchClickListener = listener;
    }

}
