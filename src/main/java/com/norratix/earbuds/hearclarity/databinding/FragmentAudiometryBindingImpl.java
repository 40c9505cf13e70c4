/*
 * Concrete binding for the audiometry screen that finds its eight id-bearing views and fills the
 * base class fields with them. The public constructor runs mapBindings once over the tree, using
 * sViewsWithIds to put each view in a fixed array slot. The private constructor then casts those
 * slots into the superclass fields. There are no variables or observed fields, so the binding
 * cycle only moves the dirty flag: invalidateAll sets it and schedules a rebind, executeBindings
 * clears it, and hasPendingBindings reports it.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norratix.earbuds.hearclarity.R;

/**
 * Binding for fragment_audiometry with no variables, so binding work only clears the dirty flag.
 */
public class FragmentAudiometryBindingImpl extends FragmentAudiometryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 stays reserved for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleText, 1);
        sViewsWithIds.put(R.id.quickTestButton, 2);
        sViewsWithIds.put(R.id.tvQuickTestDescription, 3);
        sViewsWithIds.put(R.id.inDepthTestButton, 4);
        sViewsWithIds.put(R.id.tvDepthTestDescription, 5);
        sViewsWithIds.put(R.id.inputAudiogramBtn, 6);
        sViewsWithIds.put(R.id.inputAudiogramText, 7);
        sViewsWithIds.put(R.id.tvMyListeningChart, 8);
    }
    @NonNull
    private final ScrollView mboundView0;

    public FragmentAudiometryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the array size, made of the eight mapped ids plus the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentAudiometryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order must match the base constructor's parameter order. For example, slot 4
        // comes first and becomes inDepthTestButton, and slot 1 comes fifth as titleText.
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[4]
            , (LinearLayout) bindings[6]
            , (TextView) bindings[7]
            , (RelativeLayout) bindings[2]
            , (TextView) bindings[1]
            , (TextView) bindings[5]
            , (TextView) bindings[8]
            , (TextView) bindings[3]
            );
        this.mboundView0 = (ScrollView) bindings[0];
        // Clears the tag left on the root from mapping, so the tag is free after binding.
        this.mboundView0.setTag(null);
        // Tags the root with this binding so a later bind on the same view can retrieve it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag bit this binding uses and stands for a full rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
