/*
 * Shows one sound scene as a tile with an icon, a label and a detail button whose clicks go to an
 * optional listener. Three methods turn a MixModelInfo id into drawables: ids 0 to 3 pick fixed
 * icon and string resources, and any other id falls back to the indoor icon with the model's own
 * name as the label. Only setMode stores the model for getMode, while setSelectMode and
 * setNotSelectMode just restyle the tile orange or grey. The index is a slot the caller sets and
 * reads back. The layout never intercepts touches, so they reach the detail button.
 */
package com.norratix.earbuds.hearclarity.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.norratix.earbuds.hearclarity.R;
import com.norratix.network.retrofit.model.MixModelInfo;

public class CustomSceneLayout extends LinearLayout {

    private Context context;
    /**
     * Null until setMode is first called, so getMode returns null before that.
     */
    private MixModelInfo mode;
    /**
     * Not read by the view itself; it only holds a position the caller assigns, and it is 0 until
     * set.
     */
    private int index = 0;

    private LinearLayout container;
    private ImageView sceneIcon;
    private TextView sceneText;
    private LinearLayout sceneDetailBackground;

    /**
     * May stay null, in which case a click on the detail button is ignored.
     */
    private DetailButtonListener listener;

    public CustomSceneLayout(Context context) {
        super(context);
        prepareLayout(context);
    }

    public CustomSceneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareLayout(context);
    }

    private void prepareLayout(Context context) {
        // Inflation must come first, since every findViewById below looks up ids inside the
        // inflated layout.
        inflate(context, R.layout.custom_scene_layout, this);
        this.context = context;

        container = findViewById(R.id.scene_container);
        sceneIcon = findViewById(R.id.scene_icon);
        sceneText = findViewById(R.id.scene_text);
        sceneDetailBackground = findViewById(R.id.scene_detail_btn_bk);
        LinearLayout button = findViewById(R.id.scene_detail_btn);

        // The listener field is read at click time, so setListener may be called at any point
        // after construction.
        button.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onClicked();
            }
        });
    }
    public interface DetailButtonListener {
        void onClicked();
    }

    public void setListener(DetailButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Grey, unselected styling. It only restyles the tile and does not store the mode, so getMode
     * keeps returning whatever setMode last stored. info must not be null.
     */
    public void setNotSelectMode(MixModelInfo info) {
        container.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_rectangle_gray_rounded));
        sceneDetailBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_next_forward));
        TextViewCompat.setTextAppearance(sceneText, R.style.textGrayMidLarge);
        switch (info.id) {
            case 0:
                sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_indoor_grey));
                sceneText.setText(R.string.mode_indoor);
                break;
            case 1:
                sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_outdoor_grey));
                sceneText.setText(R.string.mode_outdoor);
                break;
            case 2:
                sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_transportation_grey));
                sceneText.setText(R.string.mode_transportation);
                break;
            case 3:
                sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_social_grey));
                sceneText.setText(R.string.mode_social);
                break;
            default:
                sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_indoor_grey));
                sceneText.setText(info.name);
        }
    }

    /**
     * Orange counterpart of setNotSelectMode, using the coloured icons. Like it, this does not
     * store info, and info must not be null.
     */
    public void setSelectMode(MixModelInfo info) {
        container.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_rectangle_orange));
        sceneDetailBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_next_forward_orange));
        TextViewCompat.setTextAppearance(sceneText, R.style.textOrangeMidLarge);
        switch (info.id) {
            case 0:
                sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_indoor));
                sceneText.setText(R.string.mode_indoor);
                break;
            case 1:
                sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_outdoor));
                sceneText.setText(R.string.mode_outdoor);
                break;
            case 2:
                sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_transportation));
                sceneText.setText(R.string.mode_transportation);
                break;
            case 3:
                sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_social));
                sceneText.setText(R.string.mode_social);
                break;
            // Example: id 5 gets the orange indoor icon and info.name as the label instead of a
            // string resource.
            default:
                sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_indoor));
                sceneText.setText(info.name);
        }
    }

    public MixModelInfo getMode() {
        return this.mode;
    }

    /**
     * Stores mode and sets the coloured icon and label with the same id mapping. It leaves the
     * background and text appearance as the last select call left them. mode must not be null,
     * since its id is read straight away.
     */
    public void setMode(MixModelInfo mode) {
        this.mode = mode;
        if (this.mode.id == 0) {
            sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_indoor));
            sceneText.setText(R.string.mode_indoor);
        } else if (this.mode.id == 1) {
            sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_outdoor));
            sceneText.setText(R.string.mode_outdoor);
        } else if (this.mode.id == 2) {
            sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_transportation));
            sceneText.setText(R.string.mode_transportation);
        } else if (this.mode.id == 3) {
            sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_social));
            sceneText.setText(R.string.mode_social);
        } else {
            sceneIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.activities_indoor));
            sceneText.setText(mode.name);
        }
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returning false keeps this layout from ever taking over a gesture, so taps go on to the
     * detail button child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

}
