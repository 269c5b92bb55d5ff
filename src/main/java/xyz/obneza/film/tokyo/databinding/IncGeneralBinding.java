/*
 * Holds the inc_general panel's fourteen views, most of them labels found by ID, and connects its
 * two SeekBarFix bars to whichever SettingsActivity is set. The constructor builds one progress
 * listener per bar, the first binding pass installs them through SeekBarBindingAdapter, and later
 * setSettings calls only swap the target that callbacks read. No value flows from the activity
 * back into the bars or labels, and this class does no scaling or clamping of progress.
 */
package xyz.obneza.film.tokyo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.SeekBarBindingAdapter;
import android.databinding.generated.callback.OnProgressChanged;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.SettingsActivity;
import xyz.obneza.film.tokyo.system.SeekBarFix;

/**
 * Binds inc_general to a SettingsActivity. The quality and resolution seek bars forward raw
 * progress to setOutputQuality and setOutputResolution. Bit 0x1 marks settings and 0x2 a full
 * rebind.
 */
public class IncGeneralBinding extends ViewDataBinding implements OnProgressChanged.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Filled once before any instance exists: eleven ID-mapped labels take slots 3 to 13 after the
     * tagged slots 0 to 2, which is why 14 is passed to mapBindings.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private SettingsActivity settings;
    /**
     * Starts at -1, but the constructor's invalidateAll sets it to 0x2.
     */
    private long mDirtyFlags = -1;
    private final ConstraintLayout rootLayout;
    public final TextView qualityBest;
    public final TextView qualityHigh;
    public final TextView qualityLeast;
    public final TextView qualityLow;
    public final TextView qualityMedium;
    public final TextView resolutionHigh;
    public final TextView resolutionLow;
    public final TextView resolutionOriginal;
    /**
     * A SeekBarFix is handed to SeekBarBindingAdapter as a SeekBar, so its progress events arrive
     * through the standard SeekBar listener.
     */
    public final SeekBarFix qualitySeekBar;
    public final SeekBarFix resolutionSeekBar;
    public final TextView titleGeneral;
    public final TextView titleOutputQuality;
    public final TextView titleOutputResolution;
    private final SeekBarBindingAdapter.OnProgressChanged resolutionListener;
    private final SeekBarBindingAdapter.OnProgressChanged qualityListener;

    static {
        sViewsWithIds.put(R.id.title_general, 3);
        sViewsWithIds.put(R.id.title_output_quality, 4);
        sViewsWithIds.put(R.id.output_quality_least, 5);
        sViewsWithIds.put(R.id.output_quality_low, 6);
        sViewsWithIds.put(R.id.output_quality_medium, 7);
        sViewsWithIds.put(R.id.output_quality_high, 8);
        sViewsWithIds.put(R.id.output_quality_best, 9);
        sViewsWithIds.put(R.id.title_output_resolution, 10);
        sViewsWithIds.put(R.id.output_resolution_low, 11);
        sViewsWithIds.put(R.id.output_resolution_high, 12);
        sViewsWithIds.put(R.id.output_resolution_original, 13);
    }

    public IncGeneralBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The casts below assume each slot holds that class; a label moved to another slot in the
        // layout breaks them at construction.
        Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        qualityBest = (TextView) bindings[9];
        qualityHigh = (TextView) bindings[8];
        qualityLeast = (TextView) bindings[5];
        qualityLow = (TextView) bindings[6];
        qualityMedium = (TextView) bindings[7];
        resolutionHigh = (TextView) bindings[12];
        resolutionLow = (TextView) bindings[11];
        resolutionOriginal = (TextView) bindings[13];
        qualitySeekBar = (SeekBarFix) bindings[1];
        // Only the root and the two bars, found by binding tag, get their tags cleared.
        qualitySeekBar.setTag(null);
        resolutionSeekBar = (SeekBarFix) bindings[2];
        resolutionSeekBar.setTag(null);
        titleGeneral = (TextView) bindings[3];
        titleOutputQuality = (TextView) bindings[4];
        titleOutputResolution = (TextView) bindings[10];
        setRootTag(root);
        // Source ids are 1 quality and 2 resolution. They must match the cases in
        // _internalCallbackOnProgressChanged.
        resolutionListener = new OnProgressChanged(this, 2);
        qualityListener = new OnProgressChanged(this, 1);
        // Schedules the pass that installs both progress listeners; moving a bar before it runs
        // reaches no setter.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending 0x1 with 0x2, which is harmless because 0x1 updates no
                // view.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public static IncGeneralBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry exactly the inc_general tag; anything else, including null, throws.
        if (!"layout/inc_general_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new IncGeneralBinding(bindingComponent, view);
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    public void setSettings(SettingsActivity Settings) {
        // Callbacks read this field at event time, so a new activity takes over from the next
        // progress change.
        this.settings = Settings;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 3 is known; a wrong-class value throws ClassCastException and other ids return
        // false.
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
            // Reset inside the lock so a setter call during the pass keeps its bit for the next
            // pass.
            mDirtyFlags = 0;
        }
        xyz.obneza.film.tokyo.SettingsActivity settings = this.settings;

        if ((dirtyFlags & 0x2L) != 0) {
            // Null start and stop handlers and a null InverseBindingListener leave only the
            // progress callback, and the adapter replaces any OnSeekBarChangeListener already on
            // the bar.
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.qualitySeekBar, (SeekBarBindingAdapter.OnStartTrackingTouch) null, (SeekBarBindingAdapter.OnStopTrackingTouch) null, qualityListener, (InverseBindingListener) null);
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.resolutionSeekBar, (SeekBarBindingAdapter.OnStartTrackingTouch) null, (SeekBarBindingAdapter.OnStopTrackingTouch) null, resolutionListener, (InverseBindingListener) null);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnProgressChanged(int sourceId , SeekBar callbackArg_0, int callbackArg_1, boolean callbackArg_2) {
        // localize variables for thread safety
        switch(sourceId) {
            // callbackArg_1 is the new progress and callbackArg_2 says whether the user caused it;
            // that flag is not checked, so a call to setProgress also reaches the activity.
            case 2: {
                xyz.obneza.film.tokyo.SettingsActivity settings = this.settings;
                // settings.setOutputResolution(value)
                boolean settingsJavaLangObjectNull = false;

                settingsJavaLangObjectNull = (settings) != (null);
                if (settingsJavaLangObjectNull) {
                    // Example: dragging the resolution bar to 2 calls setOutputResolution(2), with
                    // no conversion in between.
                    settings.setOutputResolution(callbackArg_1);
                }
                break;
            }
            case 1: {
                xyz.obneza.film.tokyo.SettingsActivity settings = this.settings;
                // settings.setOutputQuality(value)
                boolean settingsJavaLangObjectNull = false;

                // A change while no activity is set moves the bar but is not forwarded.
                settingsJavaLangObjectNull = (settings) != (null);
                if (settingsJavaLangObjectNull) {
                    settings.setOutputQuality(callbackArg_1);
                }
                break;
            }
        }
    }
}
