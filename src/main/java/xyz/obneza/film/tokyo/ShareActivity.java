/*
 * Shows a filtered preview of one photo and a grid of apps to share it with. The photo, filter and
 * intensity arrive as intent extras. Once the preview view has a size, a background task decodes
 * the photo to fit it, applies the filter and publishes the bitmap to the preview. An
 * AppListLoader fills the adapter and reports its progress into the binding; it is rebuilt on an
 * "ACTION_UPDATE_APPS" broadcast and reloaded by pull to refresh. Tapping an app records the
 * launch, keeps that app in pendingTarget and starts SaveActivity with code 1000. On success, the
 * returned URI is sent to that app's class and this activity finishes.
 */
package xyz.obneza.film.tokyo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.adapter.ItemAdapter;
import xyz.obneza.film.tokyo.databinding.ShareActivityBinding;
import xyz.obneza.film.tokyo.model.AppInfo;
import xyz.obneza.film.tokyo.model.Photo;
import xyz.obneza.film.tokyo.model.ThemeItem;
import xyz.obneza.film.tokyo.system.AppListLoader;
import xyz.obneza.film.tokyo.system.BitmapUtils;
import xyz.obneza.film.tokyo.system.FilterManager;
import xyz.obneza.film.tokyo.system.VariableGridLayoutManager;
import xyz.obneza.util.DisplayUtils;
import xyz.obneza.util.LayoutWaiter;
import xyz.obneza.util.SizeCallback;

public final class ShareActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

  /**
   * Being static, this outlives this instance if the activity is recreated while SaveActivity is
   * in front. Its package and class names are also kept in the saved instance state, for when the
   * process is killed meanwhile. It is cleared after every result.
   */
  private static AppInfo pendingTarget = null;

  /**
   * Null after onDestroy, and onRefresh checks it. The adapter also reports no items unless it is
   * non-null and loaded.
   */
  private AppListLoader appLoader;
  private ShareActivityBinding binding;

  private Photo photo;
  private ThemeItem filter;
  private float intensity;
  /**
   * Kept only so onDestroy can cancel a decode that is still running.
   */
  private AsyncTask<Void, Object, Object> decodeTask;

  /**
   * Reads straight from appLoader, with no copy of its list. It shows zero items until loading
   * finishes, and is attached to the list only in onLoadFinished.
   */
  private final ItemAdapter adapter = new ItemAdapter() {

    @Override
    public int getItemCount() {
      return appLoader != null && appLoader.isLoaded() ? appLoader.getApps().size() : 0;
    }

    @Override
    public void onItemClick(final View view, final AppInfo item) {
      shareWith(item);
    }

    @Override
    public AppInfo getItem(final int position) {
      return appLoader != null && appLoader.isLoaded() ? appLoader.getApps().get(position) : null;
    }
  };

  private final AppListLoader.LoadListener appListListener = new AppListLoader.LoadListener() {

    @Override
    public void onLoadStarted() {
      binding.setIsRefreshing(true);
      // invalidateAll makes the binding re-evaluate every expression at once, not wait for the
      // next frame.
      binding.invalidateAll();
    }

    @Override
    public void onProgress(final int progress, final int max) {
      binding.setProgress(progress);
      binding.setMax(max);
    }

    @Override
    public void onLoadFinished() {
      binding.refreshLayout.setRefreshing(false);
      binding.setIsRefreshing(false);
      binding.invalidateAll();
      // Setting the adapter again makes the list rebind against the freshly loaded apps; onRefresh
      // had detached it.
      binding.list.setAdapter(adapter);
    }

  };

  private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      // An "ACTION_UPDATE_APPS" broadcast releases the loader and builds a fresh one with the same
      // listener.
      appLoader.release();
      appLoader = new AppListLoader(context, appListListener);
    }
  };

  public static Intent createIntent(
      final Context context,
      final Photo photo,
      final ThemeItem filter,
      final float intensity) {
    final Intent intent = new Intent(context, ShareActivity.class);
    intent.putExtra("KEY_PHOTO", photo);
    intent.putExtra("KEY_FILTER", filter);
    intent.putExtra("KEY_INTENSITY", intensity);
    return intent;
  }

  /**
   * width and height are the preview's measured size, passed to decodeFit. The refreshing flag
   * stays on until the bitmap is published or the task ends.
   */
  private void decodeFiltered(final int width, final int height) {
    binding.setIsRefreshing(true);
    final AsyncTask<Void, Object, Object> task = new AsyncTask<Void, Object, Object>() {

      private Object decodeInBackground(final Void... params) {

        try {

          final Bitmap bitmap = BitmapUtils.decodeFit(
              getContentResolver(), photo.getUri(), Bitmap.Config.ARGB_8888, width, height);

          // A cancel from onDestroy skips the filter, so no bitmap reaches a destroyed activity;
          // the task still returns null.
          if (!isCancelled()) {
            // publishProgress delivers the filtered bitmap to onProgressUpdate on the main thread;
            // the task's result only ever carries an exception or null.
            publishProgress(FilterManager.getInstance().applyFilter(
                ShareActivity.this, filter, intensity, bitmap));
          }
          return null;

        } catch (Exception ex) {
          // The exception is returned, not thrown, so onPostExecute can show the toast on the main
          // thread.
          return ex;
        }

      }

      @Override
      protected Object doInBackground(final Void... params) {
        return decodeInBackground(params);
      }

      @Override
      protected void onProgressUpdate(final Object... progress) {
        // Only one publishProgress call exists, with a single bitmap, so progress[0] is always
        // that bitmap.
        final Bitmap bitmap = (Bitmap) progress[0];
        binding.setIsRefreshing(false);
        binding.preview.setImageBitmap(bitmap);
      }

      @Override
      protected void onPostExecute(final Object result) {

        binding.setIsRefreshing(false);

        if (result instanceof Exception) {
          Toast.makeText(ShareActivity.this, R.string.error_has_occurred, Toast.LENGTH_SHORT).show();
        }

      }

    };
    decodeTask = task;
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void shareWith(final AppInfo target) {
    appLoader.recordLaunch(this, target);
    // Set before SaveActivity starts, because onActivityResult reads the target from it when the
    // result comes back.
    pendingTarget = target;
    final Intent intent = SaveActivity.createIntent(this, photo, filter, intensity);
    startActivityForResult(intent, 1000);
  }

  public void goBack() {
    onBackPressed();
  }

  // OVERRIDE

  @Override
  public void onRefresh() {

    // Detaching the adapter empties the list while the loader reloads; onLoadFinished attaches it
    // again. With no loader, the spinner is stopped at once so it does not stay on.
    if (appLoader != null) {
      binding.list.setAdapter(null);
      appLoader.reload(this);
    } else {
      binding.refreshLayout.setRefreshing(false);
    }

  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result for code 1000 shares. The package, class and URI are copied to
    // locals before pendingTarget is cleared below.
    if (requestCode == 1000 && resultCode == RESULT_OK) {

      final String packageName = pendingTarget.getPackageName();
      final String className = pendingTarget.getClassName();
      final Uri uri = data.getData();

      // Posted so the share intent starts and finish runs after this callback returns, not inside
      // it.
      new Handler().post(new Runnable() {

        @Override
        public void run() {
          final Intent intent = AppListLoader.createShareIntent();
          intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
          intent.setClassName(packageName, className);
          startActivity(intent);
          finish();
        }

      });

    }
    // Cleared after every result, including cancels and other request codes, so a stale target is
    // never reused.
    pendingTarget = null;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores the target after the process was killed while SaveActivity was in front;
    // onSaveInstanceState wrote these keys.
    if (savedInstanceState != null && savedInstanceState.containsKey("KEY_TARGET_PACKAGE")) {
      pendingTarget = new AppInfo();
      pendingTarget.setPackageName(savedInstanceState.getString("KEY_TARGET_PACKAGE"));
      pendingTarget.setClassName(savedInstanceState.getString("KEY_TARGET_CLASS"));
    }
    photo = getIntent().getParcelableExtra("KEY_PHOTO");
    filter = getIntent().getParcelableExtra("KEY_FILTER");
    // A missing intensity extra defaults to 1f.
    intensity = getIntent().getFloatExtra("KEY_INTENSITY", 1f);

    // Finishing before setContentView leaves binding null, which onDestroy uses to skip
    // unregistering the receiver.
    if (photo == null || filter == null) {
      finish();
      return;
    }

    binding = DataBindingUtil.setContentView(this, R.layout.activity_share);
    binding.setActivity(this);

    // The decode waits until the preview has been measured, so the bitmap is sized to the view.
    new LayoutWaiter(binding.preview).whenSized(new SizeCallback() {
      @Override
      public void onSizeKnown(final View view, final int width, final int height) {
        decodeFiltered(width, height);
      }
    }, true);

    binding.refreshLayout.setColorSchemeResources(R.color.refresh);
    binding.refreshLayout.setOnRefreshListener(this);

    // Each grid item is 94 dp wide, converted to pixels for VariableGridLayoutManager.
    final int listItemWidthPixels =
        DisplayUtils.getInstance().dpToPx(this, 94f);
    final VariableGridLayoutManager layoutManager =
        new VariableGridLayoutManager(this, listItemWidthPixels);
    binding.list.setLayoutManager(layoutManager);

    // Created after binding is set, since the listener's callbacks write into binding.
    appLoader = new AppListLoader(this, appListListener);

    final IntentFilter filter = new IntentFilter("ACTION_UPDATE_APPS");
    registerReceiver(updateReceiver, filter);
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    if (pendingTarget != null) {
      outState.putString("KEY_TARGET_PACKAGE", pendingTarget.getPackageName());
      outState.putString("KEY_TARGET_CLASS", pendingTarget.getClassName());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // cancel(false) does not interrupt the decode. The isCancelled check after it skips the filter
    // and publishProgress.
    if (decodeTask != null && decodeTask.getStatus() == AsyncTask.Status.RUNNING) {
      decodeTask.cancel(false);
    }

    // Nulled after release, so the adapter and onRefresh see no loader.
    if (appLoader != null) {
      appLoader.release();
      appLoader = null;
    }

    // The receiver is only registered when onCreate got past the missing-extras check
    if (binding != null) {
      unregisterReceiver(updateReceiver);
    }
  }
}
