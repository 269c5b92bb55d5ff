/*
 * Shows the settings screen: onCreate fills its seek bars and switches from the Settings
 * singleton, and public setters exposed to the layout through binding.setActivity write each
 * change back. Turning location tagging on first requests fine location with code 2000. The answer
 * is handled one Handler message later: a grant enables the switch and the setting, a denial shows
 * either a rationale dialog or an offer to open the app details page with code 2001. Returning
 * from that page re-checks the grant and enables location only if it now holds. Other actions open
 * the store page, show the bundled open-source licences and report the app version.
 */
package xyz.obneza.film.tokyo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.databinding.SettingsActivityBinding;
import xyz.obneza.film.tokyo.system.Settings;
import xyz.obneza.common.util.AppVersion;

public final class SettingsActivity extends AppCompatActivity {

  /**
   * hasPermissions and shouldShowRationale loop over this array, so any entry added here must also
   * be granted before location tagging can turn on.
   */
  private static final String[] LOCATION_PERMISSIONS = new String[] {
      Manifest.permission.ACCESS_FINE_LOCATION
  };

  private SettingsActivityBinding binding;

  public static Intent createIntent(final Context context) {
    return new Intent(context, SettingsActivity.class);
  }

  /**
   * Runs one message after onActivityResult. resultCode and data are not used: whether the user
   * granted the permission on the settings page is read back with hasPermissions instead.
   */
  private void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (requestCode == 2001) { // From strong rationale settings page
      if (hasPermissions(this, LOCATION_PERMISSIONS)) {
        enableLocation();
      }
    }
  }

  private void handlePermissionResult(
      final int requestCode, final String[] permissions, final int[] grantResults) {
    // 2000 is the code passed to requestPermissions in setLocationEnabled. LOCATION_PERMISSIONS,
    // not the delivered arrays, is checked: an interrupted request delivers empty ones.
    if (requestCode == 2000) { // Location
      if (hasPermissions(this, LOCATION_PERMISSIONS)) {
        enableLocation();
      } else {
        // Android reports a rationale only after a denial without "don't ask again". False after a
        // denial means the system will not prompt again, so the else branch offers the app details
        // page instead.
        if (shouldShowRationale(this, LOCATION_PERMISSIONS)) {
          new AlertDialog.Builder(this).setMessage(R.string.request_location_permission_content)
              .setPositiveButton(android.R.string.ok, null).show();
        } else {
          final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
              final Uri uri = Uri.fromParts("package", getPackageName(), null);
              final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
              // Code 2001 comes back through onActivityResult to handleActivityResult, which
              // re-checks the permission.
              startActivityForResult(intent, 2001);
            }
          };
          new AlertDialog.Builder(this).setMessage(R.string.request_location_permission_strongly_content)
              .setNegativeButton(android.R.string.ok, null)
              .setPositiveButton(R.string.settings, listener).show();
        }
      }
    }
  }

  /**
   * True as soon as one permission warrants a rationale. An empty array gives false.
   */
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
   * True only if every permission is granted; the loop stops at the first one that is not. An
   * empty array gives true.
   */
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

  /**
   * Below API 23 (M), permissions are granted at install time, so no runtime check is made.
   */
  private static boolean hasLocationPermission(final Context context) {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || hasPermissions(context, LOCATION_PERMISSIONS);
  }

  private void enableLocation() {
    binding.cameraInclude.locationSwitch.setChecked(true);
    Settings.getInstance().setSaveLocationTags(this, true);
  }

  /**
   * This stores through setSaveOriginalCopy. onCreate reads the same key back with
   * isSaveOriginalCopy for saveOriginalSwitch, so both must stay paired.
   */
  public void setSaveOriginalCopy(final boolean enabled) {
    Settings.getInstance().setSaveOriginalCopy(this, enabled);
  }

  /**
   * Paired with getOutputQuality in onCreate for qualitySeekBar.
   */
  public void setOutputQuality(final int level) {
    Settings.getInstance().setOutputQuality(this, level);
  }

  /**
   * Paired with isMirrorMode in onCreate for mirrorSwitch.
   */
  public void setMirrorMode(final boolean enabled) {
    Settings.getInstance().setMirrorMode(this, enabled);
  }

  /**
   * Paired with getOutputResolution in onCreate for resolutionSeekBar.
   */
  public void setOutputResolution(final int level) {
    Settings.getInstance().setOutputResolution(this, level);
  }

  /**
   * Enabling without the permission starts the request and sets the switch back to off;
   * enableLocation turns it on later if the grant arrives. Disabling always stores false, with no
   * permission check.
   */
  public void setLocationEnabled(final boolean enabled) {
    if (enabled && !hasLocationPermission(this)) {
      ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 2000);
      binding.cameraInclude.locationSwitch.setChecked(false);
    } else {
      Settings.getInstance().setSaveLocationTags(this, enabled);
    }
  }

  public void goBack() {
    onBackPressed();
  }

  public void openMarketPage() {
    try {
      final Uri uri = Uri.parse("market://details?id=" + getPackageName());
      final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
    } catch (Exception ignored) {
    }
  }

  /**
   * A failure to open or read the asset shows a toast, and the dialog is never shown. The text is
   * set before dialog.show, and the stream is closed in finally even when decoding throws.
   */
  public void showOpenSourceLicenses() {
    try {
      final View view = getLayoutInflater().inflate(R.layout.dialog_open_source, null);
      final AlertDialog dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.more_info_open_source).setView(view).setPositiveButton(R.string.ok, null).create();
      final TextView textView = (TextView) view.findViewById(R.id.open_source);
      final InputStream is = getAssets().open("text/open_source.txt");
      try {
        final String text = IOUtils.toString(is, "UTF-8");
        textView.setText(text);
      } finally {
        is.close();
      }
      dialog.show();
    } catch (Exception e) {
      Toast.makeText(this, R.string.error_has_occurred, Toast.LENGTH_SHORT).show();
    }
  }

  public String getAppVersion() {
    return AppVersion.getVersionName(this);
  }

  // OVERRIDE

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Posting defers the handling to the next main-loop message, so dialogs and binding changes
    // happen after this callback and its super call have returned.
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
    // binding must be assigned before any setter runs, since setLocationEnabled and enableLocation
    // reach binding.cameraInclude.
    binding = DataBindingUtil.setContentView(this, R.layout.activity_settings);
    binding.setActivity(this);

    // Set initial values
    final int quality = Settings.getInstance().getOutputQuality(this);
    binding.generalInclude.qualitySeekBar.setProgress(quality);
    final int resolution = Settings.getInstance().getOutputResolution(this);
    binding.generalInclude.resolutionSeekBar.setProgress(resolution);
    final boolean saveOriginal = Settings.getInstance().isSaveOriginalCopy(this);
    binding.cameraInclude.saveOriginalSwitch.setChecked(saveOriginal);
    final boolean mirror = Settings.getInstance().isMirrorMode(this);
    binding.cameraInclude.mirrorSwitch.setChecked(mirror);
    final boolean location = Settings.getInstance().isSaveLocationTags(this);
    binding.cameraInclude.locationSwitch.setChecked(location);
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
