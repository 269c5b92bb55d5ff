/*
 * Connects the fragment_camera layout to a CameraFragment. The constructor finds seventeen views
 * by binding tag or by ID and keeps them in fields, and six of them get click listeners that call
 * whichever fragment is set when the click arrives. setFragment and setVariable only store the
 * fragment and mark a dirty bit. Views change only inside executeBindings, which requestRebind
 * schedules for later, and only bit 0x2, which attaches the listeners, leads to a view change
 * there. Each listener carries a source id, and _internalCallbackOnClick switches on it to choose
 * the fragment method.
 */
package xyz.obneza.film.tokyo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.fragment.CameraFragment;
import xyz.obneza.film.tokyo.widget.CameraOverlayView;
import xyz.obneza.film.tokyo.widget.CameraPreviewView;
import xyz.obneza.film.tokyo.widget.ShutterButton;
import xyz.obneza.film.tokyo.widget.StatesImageButton;

/**
 * mDirtyFlags is only read or written while holding this object's monitor; fragment is assigned
 * outside it and read again at each click.
 */
public class CameraBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Target of every click callback; while it is null, which it is until setFragment runs, clicks
     * are ignored.
     */
    private CameraFragment fragment;
    /**
     * The -1 start value is replaced by 0x2 when the constructor calls invalidateAll, so a fresh
     * binding has exactly the listener bit pending.
     */
    private long mDirtyFlags = -1;
    public final CameraOverlayView overlayView;
    public final ImageButton galleryButton;
    public final ConstraintLayout rootLayout;
    public final LinearLayout filterInfoPanel;
    public final TextView filterNameText;
    public final StatesImageButton flashToggle;
    public final ImageView focusIndicator;
    public final ImageButton switchButton;
    public final StatesImageButton gridToggle;
    public final TextView intensityText;
    public final ImageView thumbnailImage;
    public final CameraPreviewView previewView;
    public final ShutterButton shutterButton;
    public final View controls;
    public final View controlsBackground;
    public final MaterialProgressBar savingProgress;
    public final TextView pendingCountText;
    private final View.OnClickListener shutterListener;
    private final View.OnClickListener galleryListener;
    private final View.OnClickListener switchListener;
    private final View.OnClickListener flashListener;
    private final View.OnClickListener gridListener;
    private final View.OnClickListener studioListener;

    static {
        // These ten views have IDs but no binding expression. They fill indices 7-16 after the
        // seven tagged views 0-6, giving the 17 slots passed to mapBindings.
        sViewsWithIds.put(R.id.preview, 7);
        sViewsWithIds.put(R.id.camera_overlay, 8);
        sViewsWithIds.put(R.id.focus, 9);
        sViewsWithIds.put(R.id.filter_info, 10);
        sViewsWithIds.put(R.id.filter_name, 11);
        sViewsWithIds.put(R.id.intensity, 12);
        sViewsWithIds.put(R.id.shutter_progress, 13);
        sViewsWithIds.put(R.id.shutter_queue_count, 14);
        sViewsWithIds.put(R.id.controls, 15);
        sViewsWithIds.put(R.id.controls_background, 16);
    }

    public CameraBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each cast below trusts its slot to hold that class, so a layout change that moves a view
        // to another slot fails here with ClassCastException when the binding is built.
        Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        overlayView = (CameraOverlayView) bindings[8];
        galleryButton = (ImageButton) bindings[1];
        // Only views found through a binding tag get their tag cleared; views found by ID, such as
        // overlayView, are left as they are.
        galleryButton.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        filterInfoPanel = (LinearLayout) bindings[10];
        filterNameText = (TextView) bindings[11];
        flashToggle = (StatesImageButton) bindings[3];
        flashToggle.setTag(null);
        focusIndicator = (ImageView) bindings[9];
        switchButton = (ImageButton) bindings[6];
        switchButton.setTag(null);
        gridToggle = (StatesImageButton) bindings[2];
        gridToggle.setTag(null);
        intensityText = (TextView) bindings[12];
        thumbnailImage = (ImageView) bindings[4];
        thumbnailImage.setTag(null);
        previewView = (CameraPreviewView) bindings[7];
        shutterButton = (ShutterButton) bindings[5];
        shutterButton.setTag(null);
        savingProgress = (MaterialProgressBar) bindings[13];
        pendingCountText = (TextView) bindings[14];
        controls = (View) bindings[15];
        controlsBackground = (View) bindings[16];
        // Records this binding on the root view so it can be looked up again from the view.
        setRootTag(root);
        // Source ids: 1 gallery, 2 grid, 3 flash, 4 thumbnail, 5 shutter, 6 switch. Each must
        // equal a case label in _internalCallbackOnClick or that view's clicks do nothing.
        shutterListener = new OnClickListener(this, 5);
        galleryListener = new OnClickListener(this, 1);
        switchListener = new OnClickListener(this, 6);
        flashListener = new OnClickListener(this, 3);
        gridListener = new OnClickListener(this, 2);
        studioListener = new OnClickListener(this, 4);
        // Schedules the first pass, which attaches all six listeners; until it runs the buttons
        // have no click handler from this binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, so a pending 0x1 is dropped; nothing is lost because
                // only 0x2 changes views.
                mDirtyFlags = 0x2L;
        }
        // requestRebind schedules executeBindings instead of running it, so several calls before
        // the next pass lead to one pass.
        requestRebind();
    }

    public static CameraBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static CameraBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // The cast holds as long as DataBindingUtil maps fragment_camera to this class.
        return (CameraBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_camera, root, attachToRoot, bindingComponent);
    }
    public static CameraBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag; any other tag, null included, throws before
        // a binding is built, which stops bind from attaching to a different layout.
        if (!"layout/fragment_camera_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CameraBinding(bindingComponent, view);
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and again after each setter
            // or invalidateAll until the next pass.
            return mDirtyFlags != 0;
        }
    }

    public void setFragment(CameraFragment Fragment) {
        // The field is set first, so a click handled right after this line already reaches the new
        // fragment, with or without a rebind.
        this.fragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 3 is handled; any other id returns false and changes nothing, and a value of the
        // wrong class throws ClassCastException on the cast.
        if (variableId == 3) {
            setFragment((CameraFragment) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers zero observed fields with the superclass, so there is no field
        // whose change could call for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags in one locked step means a setter that runs during
            // this pass leaves its bit for the next pass instead of having it erased.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        xyz.obneza.film.tokyo.fragment.CameraFragment fragment = this.fragment;

        // Example: after setFragment alone the flags are 0x1, and 0x1 & 0x2 is 0, so this pass
        // touches no view.
        if ((dirtyFlags & 0x2L) != 0) {
            this.galleryButton.setOnClickListener(galleryListener);
            this.flashToggle.setOnClickListener(flashListener);
            this.switchButton.setOnClickListener(switchListener);
            this.gridToggle.setOnClickListener(gridListener);
            // The thumbnail image, not a button, carries the listener that opens the studio.
            this.thumbnailImage.setOnClickListener(studioListener);
            this.shutterButton.setOnClickListener(shutterListener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // sourceId is the number given to the listener that fired; an id with no case falls
        // through and nothing happens.
        switch(sourceId) {
            case 5: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.fragment.CameraFragment fragment = this.fragment;
                // fragment.takePhoto()
                boolean fragmentJavaLangObjectNull = false;

                // A click before setFragment, or after the fragment was set to null, is dropped
                // without error.
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.takePhoto();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.fragment.CameraFragment fragment = this.fragment;
                // fragment.requestGallery()
                boolean fragmentJavaLangObjectNull = false;

                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.requestGallery();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.fragment.CameraFragment fragment = this.fragment;
                // fragment.switchCamera()
                boolean fragmentJavaLangObjectNull = false;

                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.switchCamera();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.fragment.CameraFragment fragment = this.fragment;
                // fragment.cycleFlashMode()
                boolean fragmentJavaLangObjectNull = false;

                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.cycleFlashMode();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.fragment.CameraFragment fragment = this.fragment;
                // fragment.cycleGridMode()
                boolean fragmentJavaLangObjectNull = false;

                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.cycleGridMode();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.fragment.CameraFragment fragment = this.fragment;
                // fragment.openStudio()
                boolean fragmentJavaLangObjectNull = false;

                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.openStudio();
                }
                break;
            }
        }
    }
}
