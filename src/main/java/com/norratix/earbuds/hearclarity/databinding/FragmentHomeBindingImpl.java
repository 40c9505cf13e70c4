/*
 * Concrete binding for the home screen that finds its twenty-nine id-bearing views and fills the
 * base class fields with them. The public constructor runs mapBindings once with sViewsWithIds,
 * which sets each view's slot in the bindings array. The private constructor casts each slot to
 * the type of the matching superclass parameter, keeps the ScrollView root, tags the root with
 * this binding, and requests the first rebind. There are no variables or observed fields.
 * Rebinding therefore only sets and clears the dirty flag under this object's lock, and
 * hasPendingBindings reads the same flag.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norratix.earbuds.hearclarity.R;
import com.stx.xhb.xbanner.XBanner;

/**
 * Binding for fragment_home with no variables, so binding work only clears the dirty flag.
 */
public class FragmentHomeBindingImpl extends FragmentHomeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots run 1 to 29 in the order the views appear here. Slot 0 is kept for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.banner, 1);
        sViewsWithIds.put(R.id.tvAddDevice, 2);
        sViewsWithIds.put(R.id.rlDevices, 3);
        sViewsWithIds.put(R.id.ivIcon, 4);
        sViewsWithIds.put(R.id.deviceName, 5);
        sViewsWithIds.put(R.id.leftProgressBar, 6);
        sViewsWithIds.put(R.id.leftBatteryText, 7);
        sViewsWithIds.put(R.id.rightProgressBar, 8);
        sViewsWithIds.put(R.id.rightBatteryText, 9);
        sViewsWithIds.put(R.id.goToTuning, 10);
        sViewsWithIds.put(R.id.haSwitch, 11);
        sViewsWithIds.put(R.id.switchMixing, 12);
        sViewsWithIds.put(R.id.modeSelector, 13);
        sViewsWithIds.put(R.id.vBgVolume, 14);
        sViewsWithIds.put(R.id.ivLeftVolumeReduce, 15);
        sViewsWithIds.put(R.id.vBgLeftVolume, 16);
        sViewsWithIds.put(R.id.ivLeftVolume, 17);
        sViewsWithIds.put(R.id.tvLeftDesc, 18);
        sViewsWithIds.put(R.id.tvLeftVolume, 19);
        sViewsWithIds.put(R.id.ivLeftVolumeAdd, 20);
        sViewsWithIds.put(R.id.ivRightVolumeReduce, 21);
        sViewsWithIds.put(R.id.vBgRightVolume, 22);
        sViewsWithIds.put(R.id.ivRightVolume, 23);
        sViewsWithIds.put(R.id.tvRightDesc, 24);
        sViewsWithIds.put(R.id.tvRightVolume, 25);
        sViewsWithIds.put(R.id.ivRightVolumeAdd, 26);
        sViewsWithIds.put(R.id.bgVolumeOnOffSwitch, 27);
        sViewsWithIds.put(R.id.volumeOnOffSwitch, 28);
        sViewsWithIds.put(R.id.bgVolumeSwitch, 29);
    }
    @NonNull
    private final ScrollView mboundView0;

    public FragmentHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 30 is the array size, made of the twenty-nine mapped ids plus the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private FragmentHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast picks the slot whose id matches the superclass parameter at that position. For
        // example, banner is slot 1, bgVolumeOnOffSwitch is slot 27, and volumeOnOffSwitch is slot
        // 28, the last argument. Reordering either side misassigns views or throws a
        // ClassCastException.
        super(bindingComponent, root, 0
            , (XBanner) bindings[1]
            , (View) bindings[27]
            , (ImageView) bindings[29]
            , (TextView) bindings[5]
            , (TextView) bindings[10]
            , (SwitchCompat) bindings[11]
            , (ImageView) bindings[4]
            , (ImageView) bindings[17]
            , (TextView) bindings[20]
            , (TextView) bindings[15]
            , (ImageView) bindings[23]
            , (TextView) bindings[26]
            , (TextView) bindings[21]
            , (TextView) bindings[7]
            , (ProgressBar) bindings[6]
            , (RecyclerView) bindings[13]
            , (TextView) bindings[9]
            , (ProgressBar) bindings[8]
            , (RelativeLayout) bindings[3]
            , (SwitchCompat) bindings[12]
            , (TextView) bindings[2]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            , (TextView) bindings[24]
            , (TextView) bindings[25]
            , (View) bindings[16]
            , (View) bindings[22]
            , (View) bindings[14]
            , (FrameLayout) bindings[28]
            );
        // Index 0 holds the root, which must be a ScrollView for this cast to succeed.
        this.mboundView0 = (ScrollView) bindings[0];
        // Clears the tag left on the root during mapping.
        this.mboundView0.setTag(null);
        // Stores this binding on the root so bind on that view returns it later.
        setRootTag(root);
        // Sets the dirty flag and schedules the first executeBindings.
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
            // Any nonzero flag counts as pending. After construction the flag is 0x1, and it stays
            // set until executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and reports every variable as set, whatever its id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed fields no change is ever handled, so a rebind is never requested from
        // here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole of the binding work, because no view depends on a
            // variable.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
