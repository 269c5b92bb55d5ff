/*
 * Hosts a camera fragment and a gallery fragment in one layout and switches between them with
 * fades. animateGallery fades and slides the gallery, and when it ends it runs animateCamera in
 * the opposite direction and sets the keep-screen-on flag to match. Each animator lives in a field
 * so that a new request cancels the running one and starts from the current alpha. At startup the
 * activity hands off to SplashActivity if permissions are missing. Otherwise it binds both
 * fragment views, hides the camera controls, warms up RenderScript and starts the license check;
 * location tracking follows onResume and onPause.
 */
package xyz.obneza.film.tokyo;

import android.databinding.DataBindingUtil;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.databinding.CameraBinding;
import xyz.obneza.film.tokyo.databinding.GalleryBinding;
import xyz.obneza.film.tokyo.fragment.CameraFragment;
import xyz.obneza.film.tokyo.fragment.GalleryFragment;
import xyz.obneza.film.tokyo.script.BwCurveScript;
import xyz.obneza.film.tokyo.script.SingleLutScript;
import xyz.obneza.film.tokyo.script.Standard3CurveScript;
import xyz.obneza.film.tokyo.system.LicenseChecker;
import xyz.obneza.film.tokyo.system.LocationTracker;
import xyz.obneza.util.DisplayUtils;

public final class MainActivity
extends AppCompatActivity
implements CameraFragment.CameraCallbacks, GalleryFragment.GalleryCallbacks {
    
    /**
     * Shared by both animators, so every fade slows down as it approaches its target.
     */
    private final static Interpolator interpolator = new DecelerateInterpolator();

    private CameraBinding cameraBinding;
    private GalleryBinding galleryBinding;
    private ValueAnimator cameraAnimator, galleryAnimator;
    /**
     * Header height in pixels, read lazily on the first gallery animation; -1 means it has not
     * been read yet.
     */
    private int galleryHeight = -1;

    /**
     * Animates the gallery fragment into or out of view.
     * 
     * @param show
     *      whether to show the gallery
     */
    private void animateGallery(final boolean show) {
        // The height is read here and not in onCreate because the header has no height before
        // layout. Any value other than -1, including 0, is kept and never read again.
        if (galleryHeight == -1) { // not set, as in initial state
            galleryHeight = galleryBinding.header.getHeight();
        }
        
        int screenHeight = DisplayUtils.getInstance().getScreenSize(this).y;
        
        // Remove the old gallery animation, if any.
        if (galleryAnimator != null) {
            // Listeners are removed before cancel() so the old end listener does not clear the
            // field or start a camera animation for the replaced direction.
            galleryAnimator.removeAllListeners();
            galleryAnimator.cancel();
        }
        
        // Starting from the current alpha lets a reversed request continue from mid-fade, for
        // example from 0.4 back to 0, instead of jumping.
        float currentAlpha = galleryBinding.header.getAlpha();

        if (show) { // gallery in and camera out
            galleryAnimator = ValueAnimator.ofFloat(currentAlpha, 1);
            galleryAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The gallery is shown at the start, not the end, so its fade-in can be seen.
                    getSupportFragmentManager().findFragmentById(R.id.gallery).onResume();
                    galleryBinding.getRoot().setVisibility(View.VISIBLE);
                }
            });

        } else { // camera in and gallery out
            galleryAnimator = ValueAnimator.ofFloat(currentAlpha, 0);
            galleryAnimator.addListener(new AnimatorListenerAdapter() {
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Pausing and hiding wait until the end so the gallery stays visible while it
                    // fades out.
                    getSupportFragmentManager().findFragmentById(R.id.gallery).onPause();
                    galleryBinding.getRoot().setVisibility(View.GONE);
                }
            });
        }
        galleryAnimator.setDuration(300);
        galleryAnimator.setInterpolator(interpolator);
        galleryAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                galleryBinding.header.setAlpha(value);
                galleryBinding.headerBackground.setAlpha(value);
                
                // Slide the content between the bottom of the screen and
                // the bottom of the header.
                float marginTopValue = (screenHeight - galleryHeight) * (1 - value);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) galleryBinding.content
                        .getLayoutParams();
                // The value runs from 0 to 1. At 0 the content's top margin is screenHeight, which
                // puts it off the bottom of the screen, and at 1 it is galleryHeight. For example,
                // with a 1920 px screen and a 160 px header, a value of 0.5 gives 1760 × 0.5 + 160
                // = 1040.
                params.topMargin = (int) marginTopValue + galleryHeight;
                galleryBinding.content.setLayoutParams(params);
            }
        });
        galleryAnimator.addListener(new AnimatorListenerAdapter() {
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is cleared so later calls see no running animation. The camera fades
                // only after the gallery has finished, so the two fades run one after the other.
                galleryAnimator = null;
                if (show) { 
                    animateCamera(false);
                    // The screen may turn off while the gallery shows, but it is kept awake while
                    // the camera is in view.
                    getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    animateCamera(true);
                    getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
        galleryAnimator.start();
    }

    private void animateCamera(boolean show) {
        if (cameraAnimator != null) {
            cameraAnimator.removeAllListeners();
            cameraAnimator.cancel();
        }
        float currentAlpha = cameraBinding.controls.getAlpha();
        if (show) {
            cameraAnimator = ValueAnimator.ofFloat(currentAlpha, 1);
        } else {
            cameraAnimator = ValueAnimator.ofFloat(currentAlpha, 0);
        }
        cameraAnimator.setDuration(300);
        cameraAnimator.setInterpolator(interpolator);
        cameraAnimator.addUpdateListener(new AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                cameraBinding.controls.setAlpha(val);
                cameraBinding.controlsBackground.setAlpha(val);
            }
        });
        cameraAnimator.addListener(new AnimatorListenerAdapter() {
            
            @Override
            public void onAnimationEnd(Animator animation) {
                cameraAnimator = null;
            }
        });
        cameraAnimator.start();
    }
    
    /**
     * Creates a RenderScript context and the filter scripts on a
     * background thread and destroys them again.
     */
    private void warmUpRenderScript() {
        // A short-lived RenderScript context creates the three filter scripts away from the main
        // thread.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                final RenderScript rs = RenderScript.create(MainActivity.this);

                ScriptC bwCurve = new BwCurveScript(rs);
                ScriptC singleLut = new SingleLutScript(rs);
                ScriptC standard3Curve = new Standard3CurveScript(rs);
                // The scripts are destroyed before the context they were created from.
                bwCurve.destroy();
                singleLut.destroy();
                standard3Curve.destroy();
                rs.destroy();
                return null;
            }
        }.execute();
    }
    
    @Override
    public void onBackRequested() {
        animateGallery(false);
    }
    
    @Override
    public void onGalleryRequested() {
        animateGallery(true);
    }
    
    @Override
    public void onBackPressed() {
        // Back leaves the activity only while the gallery is showing; from the camera view it
        // returns to the gallery first.
        if (galleryBinding.getRoot().getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            animateGallery(true);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without the permissions, the splash screen takes over and this instance finishes without
        // setting up any views.
        if (!SplashActivity.hasRequiredPermissions(this)) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_main);
            
            Fragment cameraFragment = getSupportFragmentManager().findFragmentById(R.id.camera);
            Fragment galleryFragment = getSupportFragmentManager().findFragmentById(R.id.gallery);
            // The bindings are taken from the fragments' existing views instead of being inflated
            // again.
            cameraBinding = DataBindingUtil.getBinding(cameraFragment.getView());
            galleryBinding = DataBindingUtil.getBinding(galleryFragment.getView());

            // The camera controls start fully transparent and appear only when animateCamera(true)
            // runs after the gallery hides.
            cameraBinding.controls.setAlpha(0);
            cameraBinding.controlsBackground.setAlpha(0);
            
            warmUpRenderScript();
            // The license check started here is stopped in onDestroy.
            LicenseChecker.getInstance().startLicenseCheck(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LicenseChecker.getInstance().stopLicenseCheck();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location tracking runs only between onResume and onPause.
        LocationTracker.getInstance().stopTracking(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocationTracker.getInstance().startTracking(this);
    }
}
