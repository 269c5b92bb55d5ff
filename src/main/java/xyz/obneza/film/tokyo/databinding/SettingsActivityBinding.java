/*
 * Binds the settings screen to a SettingsActivity; its linear layout holds three included layouts
 * (general, camera and more info). The activity is passed to each include as its settings
 * variable. Every pass of executeBindings() then runs the includes' own bindings, so changes
 * pending inside an include are flushed by this outer binding. The back button's clicks come back
 * through _internalCallbackOnClick() and call goBack() on the current activity.
 */
package xyz.obneza.film.tokyo.databinding;

import android.util.SparseIntArray;
import android.view.View;

public class SettingsActivityBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(6);
        // Slot 2, the linear layout, contains three includes placed in slots 3, 4 and 5, using the
        // inc_general, inc_camera and inc_more_info layouts in that order.
        sIncludes.setIncludes(2, new String[] {"inc_general", "inc_camera", "inc_more_info"}, new int[] {3, 4, 5}, new int[] {xyz.obneza.film.analog.R.layout.inc_general, xyz.obneza.film.analog.R.layout.inc_camera, xyz.obneza.film.analog.R.layout.inc_more_info});
    }
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final android.support.constraint.ConstraintLayout rootView;
    private final android.support.v7.widget.LinearLayoutCompat linearLayout;
    public final IncCameraBinding cameraInclude;
    public final IncGeneralBinding generalInclude;
    public final android.widget.ImageButton backButton;
    public final MoreInfoBinding moreInfoInclude;
    // variables
    private xyz.obneza.film.tokyo.SettingsActivity activity;
    private long mDirtyFlags = -1L;
    // listeners
    private final android.view.View.OnClickListener listener;

    /**
     * The includes must be assigned before the invalidateAll() call at the end, since it calls
     * invalidateAll() on each of them.
     */
    public SettingsActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 3);
        // With no id-only views, all six slots come from tags and includes: 0 is the root, 1 the
        // back button, 2 the linear layout, and 3 to 5 the include bindings.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        // Include slots hold binding objects rather than views, hence the binding-type casts.
        this.cameraInclude = (IncCameraBinding) bindings[4];
        this.backButton = (android.widget.ImageButton) bindings[1];
        this.backButton.setTag(null);
        this.generalInclude = (IncGeneralBinding) bindings[3];
        this.rootView = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        this.linearLayout = (android.support.v7.widget.LinearLayoutCompat) bindings[2];
        this.linearLayout.setTag(null);
        this.moreInfoInclude = (MoreInfoBinding) bindings[5];
        setRootTag(root);
        // listeners
        this.listener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    // Binds an inflated layout after checking its root tag
    public static SettingsActivityBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/activity_settings_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SettingsActivityBinding(bindingComponent, view);
    }

    public void setActivity(xyz.obneza.film.tokyo.SettingsActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            // 0x8 is the activity bit. executeBindings() pushes the activity to the includes on
            // this bit or on the initial bit 0x10.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 3:
                setActivity((xyz.obneza.film.tokyo.SettingsActivity) variable);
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
        // field/method values
        xyz.obneza.film.tokyo.SettingsActivity activity = this.activity;

        // Mask 0x18 is the activity bit 0x8 plus the initial bit 0x10, so the includes receive the
        // activity on the first pass and after each setActivity().
        if ((dirtyFlags & 0x18L) != 0) {
            this.cameraInclude.setSettings(activity);
            this.generalInclude.setSettings(activity);
            this.moreInfoInclude.setSettings(activity);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Set only on the initial pass. The listener reads the activity when clicked, so a
            // later activity needs no rebinding here.
            this.backButton.setOnClickListener(listener);
        }
        // Runs on every pass, whatever this binding's own flags are, so each include's pending
        // work is executed here.
        executeBindingsOn(generalInclude);
        executeBindingsOn(cameraInclude);
        executeBindingsOn(moreInfoInclude);
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity
        xyz.obneza.film.tokyo.SettingsActivity activity = this.activity;

        // Only one listener exists, so sourceId is not checked. With no activity set, a click does
        // nothing.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            // activity.goBack
            activity.goBack();
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending if this binding or any of its three includes has work. Own flags are checked
            // first, under the lock.
            if(mDirtyFlags != 0) {
                return true;
            }
        }
        if(generalInclude.hasPendingBindings()) {
            return true;
        }
        if(cameraInclude.hasPendingBindings()) {
            return true;
        }
        if(moreInfoInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        // Invalidates each include too, so the outer initial pass also rebinds everything inside
        // them.
        generalInclude.invalidateAll();
        cameraInclude.invalidateAll();
        moreInfoInclude.invalidateAll();
        super.requestRebind();
    }
}
