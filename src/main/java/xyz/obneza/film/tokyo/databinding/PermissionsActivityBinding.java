/*
 * Connects the permissions screen layout to a SplashActivity and an integer state. Each setter
 * stores a value, ORs a bit into mDirtyFlags and asks for a rebind. executeBindings() later
 * snapshots and clears those bits and pushes only what they cover to the views. State 2 shows the
 * positive button with the plain explanation, state 3 shows the stronger explanation with the
 * negative button, and any other value hides all four. Button clicks come back through
 * _internalCallbackOnClick() with source id 1 or 2 and go to the activity held at click time.
 */
package xyz.obneza.film.tokyo.databinding;

import android.util.SparseIntArray;
import android.view.View;

public class PermissionsActivityBinding extends android.databinding.ViewDataBinding
    implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps two view ids to binding slots 5 and 6; these views are only looked up, never bound
     * here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(xyz.obneza.film.analog.R.id.app_icon, 5);
        sViewsWithIds.put(xyz.obneza.film.analog.R.id.app_name, 6);
    }
    // views
    public final android.widget.ImageView appIconView;
    public final android.widget.TextView appNameText;
    private final android.support.constraint.ConstraintLayout rootView;
    public final android.widget.Button positiveButton;
    public final android.widget.TextView contentText;
    public final android.widget.TextView strongContentText;
    public final android.widget.Button negativeButton;
    // variables
    private xyz.obneza.film.tokyo.SplashActivity activity;
    private int state;
    /**
     * -1 marks every field dirty until invalidateAll() narrows it to the initial-pass bit.
     */
    private long mDirtyFlags = -1L;
    private final android.view.View.OnClickListener callback1;
    private final android.view.View.OnClickListener callback2;

    public PermissionsActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills a seven-slot array: slot 0 is the root, slots 1 to 4 are the bound views found by
        // their layout tags, and slots 5 and 6 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.appIconView = (android.widget.ImageView) bindings[5];
        this.appNameText = (android.widget.TextView) bindings[6];
        this.rootView = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the layout tag that mapBindings() used to find this view.
        this.rootView.setTag(null);
        this.positiveButton = (android.widget.Button) bindings[2];
        this.positiveButton.setTag(null);
        this.contentText = (android.widget.TextView) bindings[1];
        this.contentText.setTag(null);
        this.strongContentText = (android.widget.TextView) bindings[3];
        this.strongContentText.setTag(null);
        this.negativeButton = (android.widget.Button) bindings[4];
        this.negativeButton.setTag(null);
        setRootTag(root);
        // listeners
        this.callback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        this.callback2 = new android.databinding.generated.callback.OnClickListener(this, 2);
        // Replaces the -1 start value with the initial-pass bit 0x4 and schedules the first
        // executeBindings().
        invalidateAll();
    }

    // Binds an inflated layout after checking its root tag
    public static PermissionsActivityBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/activity_permissions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PermissionsActivityBinding(bindingComponent, view);
    }

    /**
     * Sets bit 0x1, which executeBindings() never tests, because the click handler reads the
     * activity field at click time.
     */
    public void setActivity(xyz.obneza.film.tokyo.SplashActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Bit 0x2 is the state bit. executeBindings() checks it through mask 0x6 together with the
     * initial bit, so a new state updates only the four visibilities.
     */
    public void setState(int State) {
        this.state = State;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 3 and 9 are the activity and state variables. An unknown id returns false, and a
        // value of the wrong type fails on the cast. For state, a null value fails when it is
        // unboxed.
        switch (variableId) {
            case 3:
                setActivity((xyz.obneza.film.tokyo.SplashActivity) variable);
                return true;
            case 9:
                setState((Integer) variable);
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
            // Snapshots and clears under the lock, so a setter that runs during binding sets its
            // bit again for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field/method values
        xyz.obneza.film.tokyo.SplashActivity activity = this.activity;
        int state = this.state;
        // state == 2 ? View.VISIBLE : View.GONE
        int requestVisibility = 0;
        // state == 3 ? View.VISIBLE : View.GONE
        int stronglyVisibility = 0;

        // Mask 0x6 is the state bit plus the initial bit. Example: state 3 gives requestVisibility
        // GONE and stronglyVisibility VISIBLE. On the first pass the default state 0 gives GONE
        // for both.
        if ((dirtyFlags & 0x6L) != 0) {
                // state == 2
                boolean stateEqualsRequest = (state) == (2);
                // state == 3
                boolean stateEqualsStrongly = (state) == (3);
            if((dirtyFlags & 0x6L) != 0) {
                if(stateEqualsRequest) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(stateEqualsStrongly) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                // state == 2 ? View.VISIBLE : View.GONE
                requestVisibility = ((stateEqualsRequest) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // state == 3 ? View.VISIBLE : View.GONE
                stronglyVisibility = ((stateEqualsStrongly) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Bit 0x4 is set only by invalidateAll(), so listeners and texts are bound once, not on
        // every state change.
        if ((dirtyFlags & 0x4L) != 0) {
            this.positiveButton.setOnClickListener(this.callback1);
            // The content text is the request_permissions_content string formatted with the app
            // name.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.contentText, this.contentText.getResources().getString(xyz.obneza.film.analog.R.string.request_permissions_content, this.contentText.getResources().getString(xyz.obneza.film.analog.R.string.app_name)));
            // The strong text repeats that formatted content, then a blank line made of two CRLF
            // pairs, then the stronger explanation.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.strongContentText, this.strongContentText.getResources().getString(xyz.obneza.film.analog.R.string.request_permissions_content, this.strongContentText.getResources().getString(xyz.obneza.film.analog.R.string.app_name)) + "\r\n\r\n" + this.strongContentText.getResources().getString(xyz.obneza.film.analog.R.string.request_permissions_strongly_content));
            this.negativeButton.setOnClickListener(this.callback2);
        }
        // positiveButton and contentText follow state 2; strongContentText and negativeButton
        // follow state 3.
        if ((dirtyFlags & 0x6L) != 0) {
            this.positiveButton.setVisibility(requestVisibility);
            this.contentText.setVisibility(requestVisibility);
            this.strongContentText.setVisibility(stronglyVisibility);
            this.negativeButton.setVisibility(stronglyVisibility);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // Source id 1 is callback1 on the positive button and asks for permissions. Source id 2 is
        // callback2 on the negative button and opens app settings. With no activity set, a click
        // does nothing.
        switch(sourceId) {
            case 1: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                xyz.obneza.film.tokyo.SplashActivity activity = this.activity;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    // activity.requestPermissions
                    activity.requestPermissions();
                }
                break;
            }
            case 2: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                xyz.obneza.film.tokyo.SplashActivity activity = this.activity;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    // activity.openAppSettings
                    activity.openAppSettings();
                }
                break;
            }
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including the time between a setter and the next
            // executeBindings().
            if(mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so pending setter bits are dropped. The initial pass
                // still reads the current state, so no value is missed.
                mDirtyFlags = 0x4L;
        }
        super.requestRebind();
    }
}
