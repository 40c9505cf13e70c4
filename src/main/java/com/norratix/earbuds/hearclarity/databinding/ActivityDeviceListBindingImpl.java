/*
 * Concrete device-list binding that maps seven layout ids into array slots, passes the resolved
 * views up to the abstract parent and tracks rebinding in one dirty-flag word. Because
 * executeBindings only clears that word, invalidateAll amounts to marking bit 0 and scheduling a
 * rebind. hasPendingBindings then stays true from construction until the first pass runs.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norratix.earbuds.hearclarity.R;

public class ActivityDeviceListBindingImpl extends ActivityDeviceListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 7 go to the mapped ids in this order and slot 0 is kept for the root
        // ConstraintLayout, so statusPlaceView is bindings[1] and rvDevices bindings[7].
        sViewsWithIds.put(R.id.statusPlaceView, 1);
        sViewsWithIds.put(R.id.ivBack, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.tvBrandName, 4);
        sViewsWithIds.put(R.id.rvBrand, 5);
        sViewsWithIds.put(R.id.rvModels, 6);
        sViewsWithIds.put(R.id.rvDevices, 7);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityDeviceListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 8 is the root plus seven mapped ids; a smaller size would leave no slot for
        // rvDevices.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityDeviceListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's alphabetical parameter order, so the slots are read out of
        // sequence: ivBack from 2, rvBrand 5, rvDevices 7, rvModels 6, statusPlaceView 1,
        // tvBrandName 4, tvTitle 3.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (RecyclerView) bindings[5]
            , (RecyclerView) bindings[7]
            , (RecyclerView) bindings[6]
            , (View) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // The root's tag is cleared first, then setRootTag attaches this binding to the root so a
        // later lookup from that view returns this instance.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because no bound expressions exist to track separately; any
                // nonzero value counts as pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock that invalidateAll and executeBindings use to write the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Always reports true without storing anything; the class keeps no variable fields.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // No view is updated; resetting to 0 is what ends the pending state.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
