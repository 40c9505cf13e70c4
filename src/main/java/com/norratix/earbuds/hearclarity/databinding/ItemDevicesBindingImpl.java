/*
 * Binds the item_devices row layout, whose root is a FrameLayout, to the clRoot, ivIcon and tvName
 * views declared in ItemDevicesBinding. The public constructor lets mapBindings walk the inflated
 * tree into a four-slot array, with slot 0 for the root and slots 1 to 3 for the ids listed in
 * sViewsWithIds. The private constructor casts those slots and hands them to the superclass. The
 * layout has no variables or observed fields, so mDirtyFlags is the only state: invalidateAll sets
 * it and schedules a rebind, and executeBindings just clears it.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norratix.earbuds.hearclarity.R;

/**
 * Binding for item_devices with no variables, so binding work only clears the dirty flag.
 */
public class ItemDevicesBindingImpl extends ItemDevicesBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the bindings array, and these numbers must match the casts
        // in the private constructor; for example, tvName at slot 3 becomes the TextView argument.
        sViewsWithIds.put(R.id.clRoot, 1);
        sViewsWithIds.put(R.id.ivIcon, 2);
        sViewsWithIds.put(R.id.tvName, 3);
    }
    @NonNull
    private final FrameLayout mboundView0;

    public ItemDevicesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemDevicesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[1]
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves one dirty bit set, so the first scheduled pass runs executeBindings, which here
        // only resets the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
