/*
 * Binds the inc_camera layout to a SettingsActivity so its three switches report their checked
 * state: the original-copy switch to setSaveOriginalCopy, the mirror switch to setMirrorMode and
 * the location switch to setLocationEnabled. The activity is stored by setSettings and read only
 * when a switch changes, so replacing it needs no rebind. Listeners are installed in
 * executeBindings once bit 0x2 is pending, and _internalCallbackOnCheckedChanged picks the setter
 * by the listener's source id.
 */
package xyz.obneza.film.tokyo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.generated.callback.OnCheckedChangeListener;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.SettingsActivity;

/**
 * Each switch passes its new checked state straight through; this binding never sets a switch's
 * checked state itself.
 */
public class IncCameraBinding extends ViewDataBinding implements OnCheckedChangeListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private SettingsActivity settings;
    private long mDirtyFlags = -1;
    /**
     * Kept private; callers reach it through getRoot.
     */
    private final ConstraintLayout rootLayout;
    public final Switch mirrorSwitch;
    public final Switch locationSwitch;
    public final Switch saveOriginalSwitch;
    public final TextView titleText;
    private final CompoundButton.OnCheckedChangeListener locationListener;
    private final CompoundButton.OnCheckedChangeListener saveOriginalListener;
    private final CompoundButton.OnCheckedChangeListener mirrorListener;

    static {
        // Only the title is found by ID; it takes slot 4 after the four tagged slots, so
        // mapBindings is asked for 5.
        sViewsWithIds.put(R.id.title_camera, 4);
    }

    public IncCameraBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each cast below assumes the slot holds that widget class; moving a switch in the layout
        // without updating the indices throws ClassCastException here.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        mirrorSwitch = (Switch) bindings[2];
        mirrorSwitch.setTag(null);
        locationSwitch = (Switch) bindings[3];
        locationSwitch.setTag(null);
        saveOriginalSwitch = (Switch) bindings[1];
        saveOriginalSwitch.setTag(null);
        titleText = (TextView) bindings[4];
        setRootTag(root);
        // Source ids are 1 original copy, 2 mirror and 3 location. They must match the cases
        // in _internalCallbackOnCheckedChanged.
        locationListener = new OnCheckedChangeListener(this, 3);
        saveOriginalListener = new OnCheckedChangeListener(this, 1);
        mirrorListener = new OnCheckedChangeListener(this, 2);
        // Queues the first pass, which installs all three listeners; a toggle before it runs
        // reaches no setter.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets rather than adds bits; 0x1 changes no view, so dropping it is harmless.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public static IncCameraBinding bind(View view, DataBindingComponent bindingComponent) {
        // Anything but the exact inc_camera tag, null included, throws RuntimeException.
        if (!"layout/inc_camera_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new IncCameraBinding(bindingComponent, view);
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    public void setSettings(SettingsActivity Settings) {
        // The next toggle goes to the new activity at once, since callbacks read this field when
        // they fire.
        this.settings = Settings;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 3 is accepted; a value that is not a SettingsActivity throws ClassCastException.
        switch (variableId) {
            case 3:
                setSettings((SettingsActivity) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        xyz.obneza.film.tokyo.SettingsActivity settings = this.settings;

        if ((dirtyFlags & 0x2L) != 0) {
            // The null InverseBindingListener means the adapter installs only the checked-change
            // listener, so no bound variable is updated from the switch.
            CompoundButtonBindingAdapter.setListeners(this.mirrorSwitch, mirrorListener, null);
            CompoundButtonBindingAdapter.setListeners(this.locationSwitch, locationListener, null);
            CompoundButtonBindingAdapter.setListeners(this.saveOriginalSwitch, saveOriginalListener, null);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        switch(sourceId) {
            case 3: {
                xyz.obneza.film.tokyo.SettingsActivity settings = this.settings;
                // settings.setLocationEnabled(isChecked)
                boolean settingsJavaLangObjectNull = false;

                // With no activity set the switch still flips on screen, but this binding passes
                // the new state nowhere.
                settingsJavaLangObjectNull = (settings) != (null);
                if (settingsJavaLangObjectNull) {
                    settings.setLocationEnabled(callbackArg_1);
                }
                break;
            }
            case 1: {
                xyz.obneza.film.tokyo.SettingsActivity settings = this.settings;
                // settings.setSaveOriginalCopy(isChecked)
                boolean settingsJavaLangObjectNull = false;

                settingsJavaLangObjectNull = (settings) != (null);
                if (settingsJavaLangObjectNull) {
                    settings.setSaveOriginalCopy(callbackArg_1);
                }
                break;
            }
            case 2: {
                xyz.obneza.film.tokyo.SettingsActivity settings = this.settings;
                // settings.setMirrorMode(isChecked)
                boolean settingsJavaLangObjectNull = false;

                settingsJavaLangObjectNull = (settings) != (null);
                if (settingsJavaLangObjectNull) {
                    settings.setMirrorMode(callbackArg_1);
                }
                break;
            }
        }
    }
}
