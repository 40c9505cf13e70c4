/*
 * Binds the ota_ble_layout screen, a LinearLayout root with eleven id-bearing views, to the fields
 * of OtaBleLayoutBinding. mapBindings fills a twelve-slot array in which slot 0 is the root and
 * slots 1 to 11 follow the order of sViewsWithIds. The private constructor reorders those slots
 * into the superclass's parameter list. The layout declares no variables, so the only state is
 * mDirtyFlags, set by invalidateAll and cleared by executeBindings.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norratix.earbuds.hearclarity.R;

/**
 * Binding for ota_ble_layout with no variables, so binding work only clears the dirty flag.
 */
public class OtaBleLayoutBindingImpl extends OtaBleLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivBack, 1);
        sViewsWithIds.put(R.id.textview_device_info, 2);
        sViewsWithIds.put(R.id.radioGroup, 3);
        sViewsWithIds.put(R.id.radioButton_image_from_assets, 4);
        sViewsWithIds.put(R.id.radioButton_image_from_select_file, 5);
        sViewsWithIds.put(R.id.textView_image_info, 6);
        sViewsWithIds.put(R.id.progressBar, 7);
        sViewsWithIds.put(R.id.progressBar_h, 8);
        sViewsWithIds.put(R.id.button_search, 9);
        sViewsWithIds.put(R.id.button_update, 10);
        // Slot numbers here follow the layout order, while the constructor call below must follow
        // the field order, so both must change together when a view is added.
        sViewsWithIds.put(R.id.button_disconnect, 11);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public OtaBleLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private OtaBleLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // An example of the reordering: buttonDisconnect is the first superclass view parameter
        // but sits in slot 11, and textviewDeviceInfo is the last parameter but sits in slot 2.
        super(bindingComponent, root, 0
            , (Button) bindings[11]
            , (Button) bindings[9]
            , (Button) bindings[10]
            , (ImageView) bindings[1]
            , (ProgressBar) bindings[7]
            , (ProgressBar) bindings[8]
            , (RadioButton) bindings[4]
            , (RadioButton) bindings[5]
            , (RadioGroup) bindings[3]
            , (TextView) bindings[6]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Resets the root's tag; setRootTag then records this binding on the root, so a later bind
        // on the same view can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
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
