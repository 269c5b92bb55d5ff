/*
 * Holds the app back until the camera and external storage permissions are granted. With both (or
 * below API 23) it moves on at once: a SEND intent's stream URI opens StudioActivity for result
 * 1000; otherwise MainActivity starts and the splash finishes. Without them it shows the
 * permissions layout and requests with code 2000. binding.setState gets 1 during the first
 * request, 2 when a rationale applies, and 3 after a denial with no rationale. Results are handled
 * one Handler message later: a grant launches next, a return from the app details page (2001)
 * re-checks, and the studio's return (1000) finishes the splash.
 */
package xyz.obneza.film.tokyo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.databinding.PermissionsActivityBinding;
import xyz.obneza.film.tokyo.model.Photo;

public final class SplashActivity extends AppCompatActivity {

  /**
   * Both entries must be granted; a single missing one keeps the permissions layout up.
   */
  private static final String[] REQUIRED_PERMISSIONS = new String[] {
      Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };

  private PermissionsActivityBinding binding;

  private void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // The studio has returned, so the splash finishes whatever the result code.
    if (requestCode == 1000) {
      finish();
    } else if (requestCode == 2001) { // From strong rationale settings page
      // The result code from the settings page is ignored; only the actual grant decides whether
      // to move on.
      if (hasPermissions(this, REQUIRED_PERMISSIONS)) {
        launchNext();
      }
    }
  }

  private void handlePermissionResult(
      final int requestCode, final String[] permissions, final int[] grantResults) {
    // The required list, not the delivered arrays, is checked: an interrupted request delivers
    // empty ones.
    if (requestCode == 2000) {
      if (hasPermissions(this, REQUIRED_PERMISSIONS)) {
        launchNext();
      } else {
        if (shouldShowRationale(this, REQUIRED_PERMISSIONS)) {
          // State 2 means the system would still prompt, so requestPermissions can be tried again
          // from the layout.
          binding.setState(2);
        } else {
          // State 3 follows a denial where no rationale applies, meaning the system will not
          // prompt again. openAppSettings is then the remaining way to grant.
          binding.setState(3);
        }
      }
    }
  }

  private static boolean shouldShowRationale(final Activity activity, final String[] permissions) {
    boolean result = false;
    for (final String permission : permissions) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Below API 23 (M), permissions are granted at install time, so this is always true there.
   */
  public static boolean hasRequiredPermissions(final Context context) {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || hasPermissions(context, REQUIRED_PERMISSIONS);
  }

  private static boolean hasPermissions(final Context context, final String[] permissions) {
    boolean result = true;
    for (final String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        result = false;
        break;
      }
    }
    return result;
  }

  private void launchNext() {
    // A shared image is opened for result, so the splash stays underneath the studio and finishes
    // when it returns. Any other launch goes to MainActivity and finishes at once.
    if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
      final Uri uri = getIntent().getParcelableExtra(android.content.Intent.EXTRA_STREAM);
      final Photo photo = new Photo();
      photo.setUri(uri);
      final Intent intent = StudioActivity.createIntent(this, photo);
      startActivityForResult(intent, 1000);
    } else {
      startActivity(new Intent(this, MainActivity.class));
      finish();
    }
  }

  public void requestPermissions() {
    ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 2000);
  }

  /**
   * Code 2001 comes back through onActivityResult to handleActivityResult, which re-checks the
   * permissions.
   */
  public void openAppSettings() {
    final Uri uri = Uri.fromParts("package", getPackageName(), null);
    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
    startActivityForResult(intent, 2001);
  }

  // OVERRIDE

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Deferring to the next message lets the super call and this callback return before launching
    // or finishing.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        handleActivityResult(requestCode, resultCode, data);
      }
    });
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The layout is inflated only when permissions are missing, so binding stays null when
    // launching straight on. A splash recreated from saved state has launched already: the editor
    // it started for a shared image is still open.
    if (hasRequiredPermissions(this)) {
      if (savedInstanceState == null) {
        launchNext();
      }
    } else {
      binding = DataBindingUtil.setContentView(this, R.layout.activity_permissions);
      binding.setActivity(this);
      // When a rationale already applies, no request is made automatically; state 2 waits for the
      // user to ask again.
      if (shouldShowRationale(this, REQUIRED_PERMISSIONS)) {
        binding.setState(2);
      } else {
        binding.setState(1);
        ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 2000);
      }
    }

  }

  @Override
  public void onRequestPermissionsResult(
      final int requestCode, final String[] permissions, final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        handlePermissionResult(requestCode, permissions, grantResults);
      }
    });
  }

}
