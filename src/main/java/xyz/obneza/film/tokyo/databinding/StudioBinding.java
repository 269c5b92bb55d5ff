/*
 * Drives the activity_studio screen from four values held on the binding: the StudioActivity that
 * receives every user action and three booleans that decide which views are shown. Each setter
 * stores its value, marks a bit and requests a rebind; executeBindings then recomputes only the
 * visibilities whose masks overlap the pending bits, and a full pass covers all of them. Five
 * click targets, the intensity seek bar and a touch listener on the compare image reach the
 * activity through three callback methods, and only the click one is keyed by source id.
 */
package xyz.obneza.film.tokyo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.SeekBarBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.databinding.generated.callback.OnProgressChanged;
import android.databinding.generated.callback.OnTouchListener;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.StudioActivity;

/**
 * Binds activity_studio to a StudioActivity. Dirty bits: 0x1 is the activity, 0x2 is
 * controlsVisible, 0x4 is intensityMode, 0x8 is a full rebind that also attaches every
 * listener, and 0x400 is error. No view depends on the activity bit, because the callbacks read
 * the field when they fire.
 */
public class StudioBinding extends ViewDataBinding implements OnClickListener.Listener, OnProgressChanged.Listener, OnTouchListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Receives every callback; while it is null each click and progress change is a no-op and the
     * compare touch returns false.
     */
    private StudioActivity activity;
    /**
     * Set by setLoading and shown on progressBar: true gives VISIBLE, false gives GONE.
     */
    private boolean controlsVisible;
    private boolean intensityMode;
    /**
     * Unlike the other two booleans, executeBindings reads this field directly instead of copying
     * it to a local first.
     */
    private boolean error;
    /**
     * The -1 start value is replaced by 0x8 in the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1;
    public final ImageButton confirmButton;
    public final ImageButton backButton;
    public final ImageButton applyButton;
    public final RecyclerView filterList;
    public final ConstraintLayout intensityPanel;
    public final SeekBar intensitySeekBar;
    public final TextView intensityLabel;
    private final ConstraintLayout topBar;
    private final MaterialProgressBar progressBar;
    private final FrameLayout previewContainer;
    public final ImageView compareButton;
    public final Button saveButton;
    public final Button shareButton;
    public final ImageView previewImage;
    private final TextView errorText;
    private final View.OnClickListener applyListener;
    private final SeekBarBindingAdapter.OnProgressChanged intensityListener;
    private final View.OnTouchListener compareListener;
    private final View.OnClickListener shareListener;
    private final View.OnClickListener saveListener;
    private final View.OnClickListener backListener;
    private final View.OnClickListener confirmListener;

    static {
        // These views have IDs but no binding expression. They take indices 11 to 14 after the
        // eleven tagged views (0-10), which is why mapBindings gets 15 slots.
        sViewsWithIds.put(R.id.intensity, 11);
        sViewsWithIds.put(R.id.intensity_value, 12);
        sViewsWithIds.put(R.id.preview_image, 13);
        sViewsWithIds.put(R.id.error, 14);
    }

    public StudioBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each cast assumes the slot holds that class; moving a view in the layout without
        // matching indices fails here with ClassCastException.
        Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        confirmButton = (ImageButton) bindings[10];
        // Clears the binding tag mapBindings used to find this view. The ID-mapped views at 11 to
        // 14 never carried one, so they are skipped.
        confirmButton.setTag(null);
        backButton = (ImageButton) bindings[1];
        backButton.setTag(null);
        applyButton = (ImageButton) bindings[9];
        applyButton.setTag(null);
        filterList = (RecyclerView) bindings[7];
        filterList.setTag(null);
        // Found by ID, so its tag is untouched and no binding changes its visibility; intensity
        // mode shows or hides other views instead.
        intensityPanel = (ConstraintLayout) bindings[11];
        intensitySeekBar = (SeekBar) bindings[8];
        intensitySeekBar.setTag(null);
        intensityLabel = (TextView) bindings[12];
        topBar = (ConstraintLayout) bindings[0];
        topBar.setTag(null);
        progressBar = (MaterialProgressBar) bindings[5];
        progressBar.setTag(null);
        previewContainer = (FrameLayout) bindings[6];
        previewContainer.setTag(null);
        compareButton = (ImageView) bindings[4];
        compareButton.setTag(null);
        saveButton = (Button) bindings[2];
        saveButton.setTag(null);
        shareButton = (Button) bindings[3];
        shareButton.setTag(null);
        previewImage = (ImageView) bindings[13];
        errorText = (TextView) bindings[14];
        // Stores this binding on the root view so it can be found again from the view.
        setRootTag(root);
        // Source ids: 1 back, 2 save, 3 share, 4 compare touch, 5 intensity, 6 apply, 7 confirm.
        // The click ids must match the cases in _internalCallbackOnClick, while 4 and 5 go to
        // callbacks that do not check the id.
        applyListener = new OnClickListener(this, 6);
        intensityListener = new OnProgressChanged(this, 5);
        compareListener = new OnTouchListener(this, 4);
        shareListener = new OnClickListener(this, 3);
        saveListener = new OnClickListener(this, 2);
        backListener = new OnClickListener(this, 1);
        confirmListener = new OnClickListener(this, 7);
        // The first pass attaches listeners and applies the default false flags: progress bar
        // gone, filter list, save and share shown, preview hidden, error gone.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x8 and drops other pending bits, which is harmless because 0x8 lies in
                // every mask of executeBindings (0xa, 0xc, 0x408), so each visibility is
                // recomputed from the current fields.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    public static StudioBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/activity_studio_0".equals(view.getTag())) {
            // Anything but the exact activity_studio tag, null included, throws RuntimeException.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new StudioBinding(bindingComponent, view);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first pass, and after every setter until the next
            // one.
            return mDirtyFlags != 0;
        }
    }

    public void setActivity(StudioActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * This value drives only progressBar: true shows it and false sets it GONE on the next pass.
     */
    public void setLoading(boolean ControlsVisible) {
        this.controlsVisible = ControlsVisible;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Id 8 is also the setVariable id that routes here.
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    /**
     * true hides filterList, saveButton and shareButton (GONE) and shows previewContainer; false
     * does the reverse, on the next pass.
     */
    public void setIntensityMode(boolean IntensityMode) {
        this.intensityMode = IntensityMode;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * true shows the error view and false sets it GONE, on the next binding pass.
     */
    public void setError(boolean Error) {
        this.error = Error;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        // Id 10 matches the setVariable case for this value.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 8, 7 and 10 unbox a Boolean, so null for them throws NullPointerException; null for
        // id 3 is accepted and disables the callbacks. Unknown ids return false.
        switch (variableId) {
            case 3:
                setActivity((StudioActivity) variable);
                return true;
            case 8:
                setLoading((Boolean) variable);
                return true;
            case 7:
                setIntensityMode((Boolean) variable);
                return true;
            case 10:
                setError((Boolean) variable);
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
            // Copy-and-clear under the lock keeps bits from setters that run during the pass for
            // the next pass.
            mDirtyFlags = 0;
        }
        // These defaults never reach a view: each computed value is used only under the same mask
        // that assigns it.
        int controlsVisibleViewVISIBLEViewGONE = 0;
        int intensityModeViewGONEViewVISIBLE = 0;
        int intensityModeViewVISIBLEViewGONE = 0;
        xyz.obneza.film.tokyo.StudioActivity activity = null;
        boolean controlsVisible = false;
        boolean intensityMode = false;
        activity = this.activity;
        controlsVisible = this.controlsVisible;
        intensityMode = this.intensityMode;

        // Mask 0xa is 0x2 | 0x8. Example: flags 0x4 from setIntensityMode give 0x4 & 0xa = 0, so
        // the progress bar is left as it is.
        if ((dirtyFlags & 0xaL) != 0) {
                if((dirtyFlags & 0xaL) != 0) {
                    if(controlsVisible) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                // read controlsVisible ? View.VISIBLE : View.GONE
                controlsVisibleViewVISIBLEViewGONE = ((controlsVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Mask 0xc is 0x4 | 0x8. Example: intensityMode true yields VISIBLE for the preview
        // container and GONE for the list and both buttons.
        if ((dirtyFlags & 0xcL) != 0) {
                if((dirtyFlags & 0xcL) != 0) {
                    if(intensityMode) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x40L;
                    }
                }


                // read intensityMode ? View.VISIBLE : View.GONE
                intensityModeViewVISIBLEViewGONE = ((intensityMode) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read intensityMode ? View.GONE : View.VISIBLE
                intensityModeViewGONEViewVISIBLE = ((intensityMode) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        // No setter sets 0x8, so listeners are installed only by invalidateAll's full pass and
        // never re-installed by a value change.
        if ((dirtyFlags & 0x8L) != 0) {
            this.confirmButton.setOnClickListener(confirmListener);
            this.backButton.setOnClickListener(backListener);
            this.applyButton.setOnClickListener(applyListener);
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.intensitySeekBar, (SeekBarBindingAdapter.OnStartTrackingTouch) null, (SeekBarBindingAdapter.OnStopTrackingTouch) null, intensityListener, (InverseBindingListener) null);
            // A touch listener rather than a click, so the activity receives each MotionEvent of a
            // press on the compare image.
            this.compareButton.setOnTouchListener(compareListener);
            this.saveButton.setOnClickListener(saveListener);
            this.shareButton.setOnClickListener(shareListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // filterList, saveButton and shareButton share one value, so they always appear and
            // vanish together, opposite to previewContainer.
            this.filterList.setVisibility(intensityModeViewGONEViewVISIBLE);
            this.previewContainer.setVisibility(intensityModeViewVISIBLEViewGONE);
            this.saveButton.setVisibility(intensityModeViewGONEViewVISIBLE);
            this.shareButton.setVisibility(intensityModeViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.progressBar.setVisibility(controlsVisibleViewVISIBLEViewGONE);
        }
        // Mask 0x408 is 0x400 | 0x8, so the error view follows setError and every full pass.
        // Example: setError(true) alone gives 0x400, and 0x400 & 0x408 is nonzero.
        if ((dirtyFlags & 0x408L) != 0) {
            this.errorText.setVisibility(error ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Only click ids 1, 2, 3, 6 and 7 have cases; any other id does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.StudioActivity activity = this.activity;
                // activity.goBack()
                boolean activityJavaLangObjectNull = false;

                // A click with no activity set is dropped without error.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.goBack();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.StudioActivity activity = this.activity;
                // activity.save()
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.save();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.StudioActivity activity = this.activity;
                // activity.share()
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.share();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.StudioActivity activity = this.activity;
                // activity.hideControlsAndApply()
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    // Fired by applyButton, id 6.
                    activity.hideControlsAndApply();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.StudioActivity activity = this.activity;
                // activity.onSliderConfirmed()
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    // Fired by confirmButton, id 7.
                    activity.onSliderConfirmed();
                }
                break;
            }
        }
    }
    /**
     * Serves only intensitySeekBar, so sourceId is not checked.
     */
    @Override
    public final void _internalCallbackOnProgressChanged(int sourceId , SeekBar callbackArg_0, int callbackArg_1, boolean callbackArg_2) {
        // localize variables for thread safety
        xyz.obneza.film.tokyo.StudioActivity activity = this.activity;
        // activity.onIntensityChanged(progress)
        boolean activityJavaLangObjectNull = false;

        // callbackArg_2, whether the user moved the bar, is ignored, so setProgress calls also
        // reach onIntensityChanged with the new value in callbackArg_1.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.onIntensityChanged(callbackArg_1);
        }
    }
    /**
     * The result tells Android whether the touch was consumed; returning false for a down event
     * means the listener may not see the rest of that gesture.
     */
    @Override
    public final boolean _internalCallbackOnTouch(int sourceId , View callbackArg_0, MotionEvent callbackArg_1) {
        // localize variables for thread safety
        xyz.obneza.film.tokyo.StudioActivity activity = this.activity;
        // activity.onCompareTouch(motionEvent)
        boolean activityJavaLangObjectNull1 = false;
        // Starts false so that with no activity the touch is reported as not handled.
        boolean activityOnCompareTouchMotionEventActivityInt0 = false;

        activityJavaLangObjectNull1 = (activity) != (null);
        if (activityJavaLangObjectNull1) {
            activityOnCompareTouchMotionEventActivityInt0 = activity.onCompareTouch(callbackArg_1);
        }
        return activityOnCompareTouchMotionEventActivityInt0;
    }
}
