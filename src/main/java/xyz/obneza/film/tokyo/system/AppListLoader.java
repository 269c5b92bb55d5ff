/*
 * Keeps a list of the activities that accept an ACTION_SEND image/jpeg intent, cached as JSON in
 * the app's files directory with one PNG icon file per activity. The constructor reads the cache
 * and either reports it finished at once or starts reload. reload's AsyncTask queries the
 * PackageManager and saves icons off the main thread, then hands each entry to the main thread to
 * append; at the end the list is sorted and saved. recordLaunch keeps up to four recent launches,
 * whose positions become sort orders, and refreshApps reconciles the saved list with installed
 * apps without needing an instance.
 */
package xyz.obneza.film.tokyo.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import android.support.v4.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;

import xyz.obneza.film.tokyo.model.AppInfo;
import xyz.obneza.util.CommonsLog;
import xyz.obneza.common.util.DrawableConverter;
import xyz.obneza.common.util.JsonSupport;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public final class AppListLoader {

	private LoadListener listener;
	
	/**
	 * Null until a cached list is read or a reload begins; during a reload it is the live list
	 * being filled on the main thread.
	 */
	private List<AppInfo> apps;
	/**
	 * Launch history, oldest first, at most four entries; stays null when nothing was recorded and
	 * the file can't be read.
	 */
	private List<AppInfo> recentApps;
	
	private AsyncTask<Void, Object, Void> loadTask;
	
	/**
	 * When a cache exists, onLoadFinished fires before the constructor returns, so the listener
	 * must already be able to handle it; otherwise reload starts, which needs the main thread.
	 */
	public AppListLoader(Context context, LoadListener listener) {
		this.listener = listener;
		apps = readList(getAppsDataFile(context));
		recentApps = readList(getRecentDataFile(context));
		if (apps != null) {
			if (this.listener != null) {
				this.listener.onLoadFinished();
			}
		} else {
			reload(context);
		}
	}
	
	/**
	 * Builds "package~class", which names an activity's icon file and keys the lookup in
	 * refreshApps.
	 */
	private static String makeKey(String packageName, String className) {
		final StringBuilder builder = new StringBuilder();
		builder.append(packageName);
		builder.append('~');
		builder.append(className);
		return builder.toString();
	}
	
	/**
	 * Returns null both when the file is missing and when parsing fails, and callers treat null as
	 * no cache. readList, saveList and saveIcon are static synchronized, so these file reads and
	 * writes run one call at a time.
	 */
	private static synchronized List<AppInfo> readList(File dataFile) {
		if (!dataFile.exists()) {
			return null;
		}
		
		List<AppInfo> list = null;
		try {
			list = JsonSupport.mapper.readValue(dataFile,
					                               JsonSupport.mapper.getTypeFactory().constructCollectionType(List.class, AppInfo.class));
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	
	/**
	 * Only makes sure the icon directory exists, creating it and any parents; an IOException is
	 * ignored. saveIcon writes into this directory without creating it.
	 */
	public static void clearIconCache(Context context) {
		try {
			FileUtils.forceMkdir(getIconDir(context));
		} catch (IOException e) {}
	}
	
	/**
	 * Loads the activity's icon from its own package at xxxhdpi density, scales it to 192x192 and
	 * writes it as PNG under the makeKey name, replacing any earlier file. A removed package
	 * throws NameNotFoundException, which callers catch and skip.
	 */
	private static synchronized File saveIcon(Context context, PackageManager pm, ResolveInfo ri) throws IOException, PackageManager.NameNotFoundException {
		final String key = makeKey(ri.activityInfo.packageName, ri.activityInfo.name);
		final File iconFile = new File(getIconDir(context), key);
		final Resources resources = pm.getResourcesForApplication(ri.activityInfo.packageName);
		final Drawable drawable = ResourcesCompat.getDrawableForDensity(resources, ri.getIconResource(), DisplayMetrics.DENSITY_XXXHIGH, null);
		
		final Bitmap bitmap = DrawableConverter.toBitmap(drawable);
		Bitmap newBitmap = BitmapUtils.resize(bitmap, 192, 192, true);
		BitmapUtils.saveBitmap(newBitmap, iconFile, Bitmap.CompressFormat.PNG, 100);
		return iconFile;
	}
	
	private static String loadLabel(PackageManager pm, ResolveInfo ri) {
		return ri.loadLabel(pm).toString();
	}
	
	/**
	 * Any write or serialization error is dropped, so the file may keep its previous content.
	 */
	private static synchronized void saveList(List<AppInfo> list, File dataFile) {
		try {
			JsonSupport.mapper.writeValue(dataFile, list);
		} catch (Exception e) {}
	}
	
	/**
	 * Returns false without querying when no cached list exists. Cached entries are reused by key,
	 * so known apps keep their stored label and icon while new ones get both created; activities
	 * that no longer answer the share intent drop out because only query results reach newApps.
	 */
	public static boolean refreshApps(Context context) {
		final List<AppInfo> apps = readList(getAppsDataFile(context));
		if (apps == null) {
			return false;
		}
		
		final List<AppInfo> recentApps = readList(getRecentDataFile(context));
		
		final Map<String, AppInfo> currentApps = new HashMap<String, AppInfo>();
		for (AppInfo app : apps) {
			currentApps.put(makeKey(app.getPackageName(), app.getClassName()), app);
		}
		
		final List<AppInfo> newApps = new ArrayList<AppInfo>();

		// 送信アプリ一覧を取得
		final Intent intent = createShareIntent();
		final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			final ResolveInfo ri = list.get(i);
			try {
				// 登録済みアプリか確認
				final String key = makeKey(ri.activityInfo.packageName, ri.activityInfo.name);
				AppInfo app = currentApps.get(key);
				if (app == null) {
					app = new AppInfo();
					app.setPackageName(ri.activityInfo.packageName);
					app.setClassName(ri.activityInfo.name);
					app.setLabel(loadLabel(pm, ri));
					app.setIcon(saveIcon(context, pm, ri));
				}
				// indexOf, which relies on AppInfo.equals, gives -1 for apps outside the history,
				// sorting them after every recent one; history [A, B, C] gives C=2, B=1, A=0.
				if (recentApps != null) {
					app.setSortOrder(recentApps.indexOf(app));
				}
				newApps.add(app);
			} catch (Exception e) {
				CommonsLog.logError(e);
			}
		}
		
		// ソート
		Collections.sort(newApps, new AppComparator());
		
		saveList(newApps, getAppsDataFile(context));
		return true;
	}
	
	public static Intent createShareIntent() {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		return intent;
	}
	
	private static File getIconDir(Context context) {
		return FileUtils.getFile(context.getFilesDir(), "apps_icon");
	}
	
	private static File getAppsDataFile(Context context) {
		return FileUtils.getFile(context.getFilesDir(), "apps_data.json");
	}
	
	private static File getRecentDataFile(Context context) {
		return FileUtils.getFile(context.getFilesDir(), "recent_data.json");
	}
	
	/**
	 * Cancelling the task means onPostExecute is not run, so an interrupted reload neither
	 * notifies nor saves.
	 */
	public void release() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		listener = null;
	}
	
	/**
	 * Moves the app to the head of apps and appends it to the history, dropping the oldest past
	 * four: [A, B, C, D] plus E becomes [B, C, D, E]. A repeat launch is appended again, so the
	 * history can hold duplicates and indexOf sees the earlier one.
	 */
	public synchronized void recordLaunch(Context context, AppInfo app) {
		if (apps != null && apps.size() > 0) {
			apps.remove(app);
			apps.add(0, app);
		}
		if (recentApps == null) {
			recentApps = new ArrayList<AppInfo>();
		}
		recentApps.add(app);
		if (recentApps.size() > 4) {
			recentApps.remove(0);
		}
		saveList(apps, getAppsDataFile(context));
		saveList(recentApps, getRecentDataFile(context));
	}
	
	/**
	 * Call on the main thread: onPreExecute runs on the caller's thread and clears Glide's memory
	 * cache there, while the disk cache is cleared in the background.
	 */
	public void reload(final Context context) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new AsyncTask<Void, Object, Void>() {
			@Override protected void onPreExecute() {
				// apps becomes non-null here, so isLoaded is already true while the reload is
				// running.
				apps = new ArrayList<AppInfo>();
				if (listener != null) {
					listener.onLoadStarted();
				}
				Glide.get(context).clearMemory();
			}
			@Override protected Void doInBackground(Void... params) {
				// Icon files keep their names across reloads, so both Glide caches are emptied to
				// stop images of earlier files being shown.
				Glide.get(context).clearDiskCache();
				
				// 送信アプリ一覧を取得
				final Intent intent = createShareIntent();
				final PackageManager pm = context.getPackageManager();
				final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
				final int size = list.size();
				for (int i = 0; i < size; i++) {
					final ResolveInfo ri = list.get(i);
					try {
						final AppInfo app = new AppInfo();
						app.setPackageName(ri.activityInfo.packageName);
						app.setClassName(ri.activityInfo.name);
						app.setLabel(loadLabel(pm, ri));
						app.setIcon(saveIcon(context, pm, ri));
						// Same monitor as recordLaunch, which can change recentApps from another
						// thread.
						synchronized (AppListLoader.this) {
							if (recentApps != null) {
								app.setSortOrder(recentApps.indexOf(app));
							}
						}
						// Sends the zero-based index and the total; entries that threw are
						// skipped, so current can jump and fewer than total entries may arrive.
						publishProgress(app, i, size);
					} catch (Exception e) {
						CommonsLog.logError(e);
					}
				}
				return null;
			}
			@Override protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				final AppInfo app = (AppInfo) values[0];
				apps.add(app);
				if (listener != null) {
					listener.onProgress((Integer) values[1], (Integer) values[2]);
				}
			}
			@Override protected void onPostExecute(Void result) {
				Collections.sort(apps, new AppComparator());
				if (listener != null) {
					listener.onLoadFinished();
				}
				saveList(apps, getAppsDataFile(context));
			}
		};
		loadTask.execute();
	}

	public boolean isLoaded() {
		return apps != null;
	}

	/**
	 * Returns the internal list itself, which reload and recordLaunch keep modifying.
	 */
	public List<AppInfo> getApps() {
		return apps;
	}
	
	public interface LoadListener {
		void onLoadStarted();
		void onProgress(int current, int total);
		void onLoadFinished();
	}
	
	/**
	 * Higher sortOrder first, so the latest launch leads; ties, including every -1, fall back to
	 * label order by the default-locale Collator at PRIMARY strength, which ignores case and
	 * accents.
	 */
	private static class AppComparator implements Comparator<AppInfo> {
		
		private final Collator collator;
		
		private AppComparator() {
			collator = Collator.getInstance();
			collator.setStrength(Collator.PRIMARY);
		}
		
		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			final int orderCompare = Integer.compare(rhs.getSortOrder(), lhs.getSortOrder());
			if (orderCompare != 0) {
				return orderCompare;
			}
			return collator.compare(lhs.getLabel(), rhs.getLabel());
		}
	}
}
