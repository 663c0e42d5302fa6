/*
 * Tests the click path of download ad 51, whose page links an APK on the stub server. Depending on
 * state, the SDK launches the app if it is installed or installs an APK already in its cache.
 * Otherwise it downloads at once on Wi-Fi, asks in a dialog on mobile data, or shows a toast when
 * offline. The cache file is named by the URL string's hashCode plus ".apk" under
 * Util.getCacheDirPath(), so apkFile() predicts where the SDK both looks and writes. Each test
 * then checks the intents started and the track, click and APK hits on the server.
 */
package com.zenvelio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.zenvelio.sdk.AdService;
import com.zenvelio.sdk.SdkTestSupport;
import com.zenvelio.sdk.download.AdInfo;
import com.zenvelio.sdk.download.ApkDownloadRequest;
import com.zenvelio.sdk.download.DownloadCallback;
import com.zenvelio.sdk.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * A download ad (click_type 1): banner 51 advertises com.example.advertised with an APK.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAdTest extends SdkTestSupport {

	private static final String PACKAGE = "com.example.advertised";

	/**
	 * The authority is static, so it is cleared after each test and the next test starts with file
	 * URIs.
	 */
	@After
	public void noFileProvider() {
		AdService.fileProviderAuthorities = null;
	}

	/** loads banner 51 and plays its page's finishLoad; returns its WebView */
	private WebView banner() throws Exception {
		BannerAdView view = new BannerAdView(activity, "2-38-51", 320, 50);
		FrameLayout root = new FrameLayout(activity);
		root.addView(view);
		activity.setContentView(root);
		final WebView web = (WebView) view.getChildAt(0);
		waitFor(() -> loadedHtml(web) != null);
		navigate(web, "biddingx://finishLoad");
		return web;
	}

	private String apkUrl() {
		return server.baseUrl() + "/apk/51.apk";
	}

	private File apkFile() {
		// hashCode can be negative, which gives a name such as "-123.apk". The SDK uses the same
		// rule, so the paths still match.
		return new File(Util.getCacheDirPath(), apkUrl().hashCode() + ".apk");
	}

	private void network(int type) {
		// A negative type means no active network. Any other type becomes a connected network of
		// that type.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void installedAppIsLaunchedAndAStartReported() throws Exception {
		// Both the installed package and a resolvable launcher activity are set up, so a launch
		// intent can be found for the package.
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = PACKAGE;
		resolve.activityInfo.name = PACKAGE + ".Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, resolve);

		// With the app installed, clicking the APK link launches it, reports action 3 and never
		// fetches the APK.
		navigate(banner(), apkUrl());
		assertEquals(PACKAGE, nextStarted().getComponent().getPackageName());
		waitFor(() -> hit("/track/51?action=3&"));
		assertFalse(hit("/apk/51.apk"));
	}

	@Test
	public void apkInTheDownloadFolderIsInstalledThroughTheFileProviderWhenOneIsSet() throws Exception {
		WebView web = banner();
		// An empty file at the predicted path is enough for the SDK to treat the APK as downloaded
		// and go straight to installing it.
		apkFile().getParentFile().mkdirs();
		new FileOutputStream(apkFile()).close();

		navigate(web, apkUrl());
		Intent install = nextStarted();
		// With no file provider set, the install intent carries the APK MIME type and a file: URI.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apkFile()), install.getData());
		waitFor(() -> hit("/track/51?action=6&") && hit("/click/51"));

		// The empty second call must not replace the authority set by the first, as the expected
		// content URI shows.
		AdService.setFileProviderAuthorities("com.zenvelio.sdk.fileprovider");
		AdService.setFileProviderAuthorities("");
		navigate(web, apkUrl());
		install = nextStarted();
		// Through the provider, the file is addressed under its "download" path by name, and the
		// intent grants read permission on the URI.
		assertEquals("content://com.zenvelio.sdk.fileprovider/download/" + apkFile().getName(), install.getDataString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertFalse(hit("/apk/51.apk"));
	}

	@Test
	public void onWifiTheApkIsDownloadedOnceInstalledAndTheInstallReported() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		WebView web = banner();
		// The first click starts a download and shows one toast. The second click, while that
		// download runs, shows a different toast and starts nothing new, which is why the APK is
		// hit once.
		navigate(web, apkUrl());
		assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
		navigate(web, apkUrl());
		assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());

		waitFor(() -> apkFile().isFile());
		Intent install = nextStarted();
		assertEquals(Uri.fromFile(apkFile()), install.getData());
		assertEquals(1, server.hits().stream().filter(h -> h.equals("/apk/51.apk")).count());
		// After a download, one track hit reports both actions as "1,6".
		waitFor(() -> hit("/track/51?action=1,6&"));

		// The package-added broadcast for the advertised package sends the action 2 report.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));
		waitFor(() -> hit("/track/51?action=2&"));
	}

	@Test
	public void offWifiADialogAsksFirst() throws Exception {
		// On mobile data a dialog asks first. The negative button starts nothing, and a real 200
		// ms pause gives any background work time to hit the server.
		network(ConnectivityManager.TYPE_MOBILE);
		WebView web = banner();
		navigate(web, apkUrl());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(nextStarted());
		Thread.sleep(200);
		assertFalse(hit("/apk/51.apk"));
		assertFalse(hit("/click/51"));

		navigate(web, apkUrl());
		// The positive button downloads, installs and reports the click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> apkFile().isFile());
		assertEquals(Uri.fromFile(apkFile()), nextStarted().getData());
		waitFor(() -> hit("/click/51"));
	}

	@Test
	public void aDownloadCutOffMidwayFailsAndLeavesNoApk() throws Exception {
		// This server promises a body of unknown length, writes 100 bytes, then throws, which cuts
		// the connection mid-body.
		HttpServer cutting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cutting.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[100]);
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		cutting.start();
		final List<String> told = new ArrayList<String>();
		// The request is driven directly with an empty AdInfo, so only the download and its
		// callback are tested.
		ApkDownloadRequest request = new ApkDownloadRequest(new DownloadCallback() {
			@Override
			public void onDownloadDone(String path) {
				told.add("done");
			}

			@Override
			public void onDownloadFailed(String url) {
				told.add("failed");
			}
		});
		request.setAdInfo(new AdInfo());
		String url = "http://127.0.0.1:" + cutting.getAddress().getPort() + "/apk/cut.apk";
		request.setUrl(url);
		try {
			request.start();
			waitFor(() -> !told.isEmpty());
		} finally {
			cutting.stop(0);
		}
		assertEquals("[failed]", told.toString());
		// A failed download must leave no partial file at the cache path.
		assertFalse(new File(Util.getCacheDirPath(), url.hashCode() + ".apk").exists());
	}

	@Test
	public void offlineAToastSaysSo() throws Exception {
		WebView web = banner();
		// The network is cut only after the banner has loaded, so it is the click that finds no
		// connection.
		network(-1);
		navigate(web, apkUrl());
		assertEquals("当前网络异常", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}
}
