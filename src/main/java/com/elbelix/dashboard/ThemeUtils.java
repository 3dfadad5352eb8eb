package com.elbelix.dashboard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.List;

/**
 * 
 *         Apply Solo themes.
 * 
 */
public class ThemeUtils {

	public static final String ACTION_APPLY_SOLO_THEME = "home.solo.launcher.free.APPLY_THEME";
	public static final String EXTRA_ICON_THEME_PACKAGE = "home.solo.launcher.extra.ICON_THEME_PACKAGE";

	private static final String EXTRA_APPLY_THEME_PACKAGE = "home.solo.launcher.free.extra.PACKAGE";
	private static final String EXTRA_APPLY_THEME_NAME = "home.solo.launcher.free.extra.NAME";
	
	public static final String SOLO_LAUNCHER_PACKAGENAME = "home.solo.launcher.free";
	public static final String SOLO_LAUNCHER_CLASSNAME = SOLO_LAUNCHER_PACKAGENAME + ".Launcher";

	/**
	 * Apply Solo theme. Solo Launcher only accepts the apply Intent while it
	 * is running, so it is started first if it is not, then the Intent is
	 * sent after a short delay, and finally the calling activity is finished
	 * (Solo Launcher is brought to the front again if it was already running).
	 * 
	 * @param context
	 *            Activity context; the activity is finished afterwards.
	 * @param name
	 *            Name of the theme to apply.
	 * @param packageName
	 *            Package of the theme to apply.
	 */
	public static void applyTheme(final Context context, final String name, final String packageName) {
		// Checked before starting Solo, so the flag records whether it was already running
		// beforehand.
		final boolean isSoloRunning = isSoloLauncherRunning(context);
		if (!isSoloRunning) {
			startSoloLauncher(context);
		}
		// Handler binds to the calling thread's looper, so this must run on a thread that has one,
		// such as the main thread.
		Handler handler = new Handler();
		// The 500 ms delay gives a freshly started Solo time to come up; the broadcast is dropped
		// if it still is not running.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendApplyThemeBroadcast(context, name, packageName);
			}
		}, 500);
		// Runs 500 ms after the broadcast; context must be an Activity or this cast throws.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isSoloRunning) {
					startSoloLauncher(context);
				}
				((Activity) context).finish();
			}
		}, 1000);
	}

	/**
	 * Send Intent to apply theme
	 */
	public static void sendApplyThemeBroadcast(final Context context, final String name, final String packageName) {
		// Solo Launcher can accept this broadcast now
		if (isSoloLauncherRunning(context)) {
			Intent intent = new Intent(ACTION_APPLY_SOLO_THEME);
			intent.putExtra(EXTRA_APPLY_THEME_PACKAGE, packageName);
			intent.putExtra(EXTRA_APPLY_THEME_NAME, name);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Check if Solo Launcher running or not
	 */
	public static boolean isSoloLauncherRunning(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		// Any process whose package list holds the Solo package counts, not only the launcher's
		// own process.
		for (RunningAppProcessInfo applicationProcess : appProcesses) {
			for (String packageName : applicationProcess.pkgList) {
				if (packageName.equals(SOLO_LAUNCHER_PACKAGENAME)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Start Solo Launcher.
	 */
	public static boolean startSoloLauncher(final Context context) {
		boolean success = false;
		try {
			// getLaunchIntentForPackage returns null when no launch activity exists, making
			// startActivity throw and fall through to the explicit component.
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage(SOLO_LAUNCHER_PACKAGENAME));
			success = true;
		} catch (Throwable e) {
			try {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(SOLO_LAUNCHER_PACKAGENAME, SOLO_LAUNCHER_CLASSNAME);
				i.setComponent(cn);
				context.startActivity(i);
				success = true;
			} catch (Throwable e2) {
			}
		}
		return success;
	}

}
