package com.norratix.earbuds.hearclarity.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norratix.network.retrofit.model.MixModelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The hearing-aid mode tiles: one CustomSceneLayout per mode, two per row. Tapping a tile selects
 * it and reports it through OnModeSelected (ignored while this view is disabled); a tile's detail
 * button reports onDetailButtonClicked.
 */
public class CustomModeSelection extends LinearLayout {

    public interface OnModeSelected {
        void onModeSelected(MixModelInfo info, int position);

        void onDetailButtonClicked(MixModelInfo info, int position);
    }

    private static final int TILES_PER_ROW = 2;

    private final List<CustomSceneLayout> scenes = new ArrayList<>();
    private OnModeSelected listener;
    /**
     * Id of the selected mode; kept across setupModeList so a new list shows the same selection.
     * -1 selects nothing.
     */
    private int selectedId = -1;

    public CustomModeSelection(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CustomModeSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setListener(OnModeSelected listener) {
        this.listener = listener;
    }

    /**
     * Replaces the tiles with one per mode, in list order. A null list leaves no tiles.
     */
    public void setupModeList(List<MixModelInfo> modeList) {
        removeAllViews();
        scenes.clear();
        if (modeList == null) return;

        int margin = Math.round(4 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < modeList.size(); i++) {
            if (i % TILES_PER_ROW == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setWeightSum(TILES_PER_ROW);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            MixModelInfo mode = modeList.get(i);
            int position = i;
            CustomSceneLayout scene = new CustomSceneLayout(getContext());
            scene.setMode(mode);
            scene.setIndex(position);
            scene.setOnClickListener(v -> {
                if (!isEnabled()) return;
                setSelectMode(mode);
                if (listener != null) {
                    listener.onModeSelected(mode, position);
                }
            });
            scene.setListener(() -> {
                if (listener != null) {
                    listener.onDetailButtonClicked(mode, position);
                }
            });
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(scene, lp);
            scenes.add(scene);
        }
        showSelection();
    }

    /**
     * Selects the tile whose mode has the same id as mode (only the id is compared).
     */
    public void setSelectMode(MixModelInfo mode) {
        selectedId = mode.id;
        showSelection();
    }

    private void showSelection() {
        for (CustomSceneLayout scene : scenes) {
            if (scene.getMode().id == selectedId) {
                scene.setSelectMode(scene.getMode());
            } else {
                scene.setNotSelectMode(scene.getMode());
            }
        }
    }
}
