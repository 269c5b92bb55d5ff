/*
 * Binds the settings info panel to a SettingsActivity. The activity's app version string is shown
 * in one TextView, and two TextViews act as buttons that call openMarketPage and
 * showOpenSourceLicenses on it. setSettings marks bit 1 and requests a rebind, while invalidateAll
 * sets bit 2, which attaches both click listeners. executeBindings clears the bits, reads the
 * version when bit 1 or 2 is set, and sets the listeners only under bit 2. Clicks look up the
 * activity at click time, so a listener attached before setSettings still reaches the activity set
 * later.
 */
package xyz.obneza.film.tokyo.databinding;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.SettingsActivity;

public class MoreInfoBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids without expressions map to slots 4 to 7, so mapBindings can expose the title, container,
     * app name and studio views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView appName;
    public final LinearLayoutCompat container;
    public final TextView studioName;
    private final ConstraintLayout root;
    private final TextView rateAction;
    private final View.OnClickListener openSourceListener;
    private final TextView openSourceAction;
    private final View.OnClickListener rateListener;
    private final TextView valueText;
    private SettingsActivity settings;
    private long mDirtyFlags;
    public final TextView labelText;

    // Views that have an id but no binding expression
    static {
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.container, 5);
        sViewsWithIds.put(R.id.app_name, 6);
        sViewsWithIds.put(R.id.obneza_studio, 7);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR drops bit 1, but mask 3 in executeBindings includes bit 2,
            // so the version is still read.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 3 is known here; any other id returns false.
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
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String version = null;
        SettingsActivity settingsActivity = this.settings;
        // Mask 3 covers the settings bit 1 and the refresh bit 2. For example, after only
        // setSettings the flags are 1, so the version is reread but the listeners are not
        // reattached.
        long settingsDirty = dirtyFlags & 3;
        // With no activity set, the version stays null and setText clears the value text.
        if (!(settingsDirty == 0 || settingsActivity == null)) {
            version = settingsActivity.getAppVersion();
        }
        // Listeners are attached only on a full refresh, which the constructor triggers once.
        if ((dirtyFlags & 2) != 0) {
            this.rateAction.setOnClickListener(this.rateListener);
            this.openSourceAction.setOnClickListener(this.openSourceListener);
        }
        if (settingsDirty != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.valueText, version);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    public MoreInfoBinding(android.databinding.DataBindingComponent component, View view) {
        super(component, view, 0);
        this.mDirtyFlags = -1;
        // Eight slots: 0 is the root, 1 the rate action, 2 the open-source action and 3 the value
        // text, with 4 to 7 coming from sViewsWithIds. Only slots 0 to 3 have their tags cleared.
        Object[] bindings = mapBindings(component, view, 8, sIncludes, sViewsWithIds);
        this.appName = (TextView) bindings[6];
        this.container = (LinearLayoutCompat) bindings[5];
        this.studioName = (TextView) bindings[7];
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.rateAction = (TextView) bindings[1];
        this.rateAction.setTag(null);
        this.openSourceAction = (TextView) bindings[2];
        this.openSourceAction.setTag(null);
        this.valueText = (TextView) bindings[3];
        this.valueText.setTag(null);
        // labelText is the view with id title, held in slot 4.
        this.labelText = (TextView) bindings[4];
        setRootTag(view);
        // Ids 1 and 2 here must match the cases in _internalCallbackOnClick.
        this.openSourceListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        this.rateListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // The flags start at 2, so the first pass attaches both listeners and sets the version
        // text, which stays null until setSettings is called.
        invalidateAll();
    }

    public static MoreInfoBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Only a root tagged for the inc_more_info layout is accepted; anything else throws with
        // the tag found.
        if ("layout/inc_more_info_0".equals(view.getTag())) {
            return new MoreInfoBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    public void setSettings(SettingsActivity settingsActivity) {
        this.settings = settingsActivity;
        synchronized (this) {
            // Bit 1 is what mask 3 tests, and notifyPropertyChanged(3) matches the id that
            // setVariable maps to settings.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // hasSettings turns false when no activity is set, so a click before setSettings does
        // nothing. Source 1 opens the market page and source 2 the licences; unknown ids fall
        // through to default and return.
        boolean hasSettings = true;
        switch (sourceId) {
            case 1:
                SettingsActivity settingsActivity = this.settings;
                if (settingsActivity == null) {
                    hasSettings = false;
                }
                if (hasSettings) {
                    settingsActivity.openMarketPage();
                    return;
                }
                return;
            case 2:
                SettingsActivity activity = this.settings;
                if (activity == null) {
                    hasSettings = false;
                }
                if (hasSettings) {
                    activity.showOpenSourceLicenses();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
