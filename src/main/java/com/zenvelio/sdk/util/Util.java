package com.zenvelio.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.zenvelio.sdk.AdService;
import com.zenvelio.sdk.core.SDKSettings;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared helpers of the SDK: its application context and screen size (set by AppInfo.init), its
 * log, its download folder, and the device checks and actions that ads use.
 */
public class Util {

	private static final String TAG = "ZenvelioSDK";

	public static Context context = null;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static String advertisingId = null;

	/**
	 * Debug log, written only in the SDK's debug mode (AdService.setDebug).
	 */
	public static void log(String msg) {
		if (SDKSettings.isDebugMode()) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void logInfo(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logWarning(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void logError(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * The folder that downloaded images and APKs are saved in.
	 */
	public static String getCacheDirPath() {
		return context.getFilesDir().getPath() + File.separator + "download";
	}

	public static void ensureCacheDir() {
		new File(getCacheDirPath()).mkdirs();
	}

	public static boolean fileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	/**
	 * Opens a file of the download folder for writing.
	 */
	public static OutputStream openOutputStream(String name) throws IOException {
		ensureCacheDir();
		return new FileOutputStream(getCacheDirPath() + File.separator + name);
	}

	public static void closeStream(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			log("closeStream " + e);
		}
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static String readStream(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString(charset);
	}

	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isScreenOn(Context ctx) {
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isInteractive();
	}

	public static boolean isTablet(Context ctx) {
		return (ctx.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isPackageInstalled(Context ctx, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int dpToPx(Context ctx, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				ctx.getResources().getDisplayMetrics());
	}

	private static void startActivity(Context ctx, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			logError("no activity for " + intent);
		}
	}

	public static void openUrl(Context ctx, String url) {
		startActivity(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens a market:// link in the app store.
	 */
	public static void openMarket(Context ctx, String url) {
		openUrl(ctx, url);
	}

	public static void launchApp(Context ctx, String packageName) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			logError("launchApp no launcher for " + packageName);
			return;
		}
		startActivity(ctx, intent);
	}

	/**
	 * Starts the system installer on an APK of the download folder, through the app's FileProvider
	 * when AdService.fileProviderAuthorities is set.
	 */
	public static void installApk(Context ctx, String path) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (AdService.fileProviderAuthorities != null) {
			uri = FileProvider.getUriForFile(ctx, AdService.fileProviderAuthorities, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(ctx, intent);
	}

	public static void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
