/*
 * Lets DataBindingUtil turn a layout into its generated binding, and a root view's tag back into a
 * layout id. getDataBinder switches on the layout resource id and passes the view and component to
 * the matching binding's static bind. getLayoutId strips the tag's "layout/" prefix and "_0"
 * suffix, then switches on the name that is left. The two switches must list the same thirteen
 * layouts, or a tagged view would resolve to a layout that cannot be bound. Binding class names do
 * not follow the layout names: inc_more_info binds as MoreInfoBinding and activity_studio as
 * StudioBinding.
 */
package android.databinding;

import android.view.View;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.databinding.CameraBinding;
import xyz.obneza.film.tokyo.databinding.GalleryBinding;
import xyz.obneza.film.tokyo.databinding.IncCameraBinding;
import xyz.obneza.film.tokyo.databinding.IncGeneralBinding;
import xyz.obneza.film.tokyo.databinding.ItemAppBinding;
import xyz.obneza.film.tokyo.databinding.ItemFilterBinding;
import xyz.obneza.film.tokyo.databinding.ItemPhotoBinding;
import xyz.obneza.film.tokyo.databinding.MoreInfoBinding;
import xyz.obneza.film.tokyo.databinding.PermissionsActivityBinding;
import xyz.obneza.film.tokyo.databinding.SaveActivityBinding;
import xyz.obneza.film.tokyo.databinding.SettingsActivityBinding;
import xyz.obneza.film.tokyo.databinding.ShareActivityBinding;
import xyz.obneza.film.tokyo.databinding.StudioBinding;

/**
 * What DataBindingUtil asks of the app: the binding class of each bound layout, and the layout of
 * each root tag ("layout/<name>_0"). Layouts without a binding map to null and 0.
 */
class DataBinderMapper {
    /** The app's minimum SDK, which ViewDataBinding reads to pick its rebind scheduling. */
    final static int TARGET_MIN_SDK = 16;

    /**
     * The view must be the inflated root of layoutId, and each case passes it and the component
     * straight to that binding's bind. Adding a bound layout needs a case here and a matching name
     * in getLayoutId.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.fragment_camera:
                return CameraBinding.bind(view, bindingComponent);
            case R.layout.fragment_gallery:
                return GalleryBinding.bind(view, bindingComponent);
            case R.layout.inc_camera:
                return IncCameraBinding.bind(view, bindingComponent);
            case R.layout.inc_general:
                return IncGeneralBinding.bind(view, bindingComponent);
            case R.layout.inc_more_info:
                return MoreInfoBinding.bind(view, bindingComponent);
            case R.layout.item_app:
                return ItemAppBinding.bind(view, bindingComponent);
            case R.layout.item_filter:
                return ItemFilterBinding.bind(view, bindingComponent);
            case R.layout.item_photo:
                return ItemPhotoBinding.bind(view, bindingComponent);
            case R.layout.activity_permissions:
                return PermissionsActivityBinding.bind(view, bindingComponent);
            case R.layout.activity_save:
                return SaveActivityBinding.bind(view, bindingComponent);
            case R.layout.activity_settings:
                return SettingsActivityBinding.bind(view, bindingComponent);
            case R.layout.activity_share:
                return ShareActivityBinding.bind(view, bindingComponent);
            case R.layout.activity_studio:
                return StudioBinding.bind(view, bindingComponent);
        }
        // Any id outside the switch, including the 0 that getLayoutId gives for an unknown tag,
        // falls through to null.
        return null;
    }

    /**
     * Only merge layouts bind several roots, and the app has none.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // The prefix ends in "/" and the suffix starts with "_", so they cannot overlap, and every
        // tag that passes is at least nine characters long; this keeps the substring below in
        // range. Tags ending in another index, such as "_1", are refused here.
        if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
            return 0;
        }
        // For "layout/item_photo_0" (19 characters) this takes characters 7 to 17, giving
        // "item_photo". "layout/_0" gives an empty name, which no case matches.
        String name = tag.substring("layout/".length(), tag.length() - 2);
        switch (name) {
            case "fragment_camera":
                return R.layout.fragment_camera;
            case "fragment_gallery":
                return R.layout.fragment_gallery;
            case "inc_camera":
                return R.layout.inc_camera;
            case "inc_general":
                return R.layout.inc_general;
            case "inc_more_info":
                return R.layout.inc_more_info;
            case "item_app":
                return R.layout.item_app;
            case "item_filter":
                return R.layout.item_filter;
            case "item_photo":
                return R.layout.item_photo;
            case "activity_permissions":
                return R.layout.activity_permissions;
            case "activity_save":
                return R.layout.activity_save;
            case "activity_settings":
                return R.layout.activity_settings;
            case "activity_share":
                return R.layout.activity_share;
            case "activity_studio":
                return R.layout.activity_studio;
        }
        // A well-formed tag whose name is not listed here also ends at 0.
        return 0;
    }

    /**
     * The bindings number their variables without a generated BR class, so there are no names.
     */
    String convertBrIdToString(int id) {
        return null;
    }
}
