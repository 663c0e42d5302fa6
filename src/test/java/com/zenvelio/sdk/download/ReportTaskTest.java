package com.zenvelio.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenvelio.adserver.AdServerStub;
import com.zenvelio.sdk.SdkTestSupport;
import com.zenvelio.sdk.storage.FailedReportStore;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportTaskTest extends SdkTestSupport {

	private Set<String> saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sunteng_video_file", Context.MODE_PRIVATE)
				.getStringSet("report", Collections.<String>emptySet());
	}

	@Test
	public void unsentUrlsAreKeptSavedAndResentButServerErrorsAreNot() throws Exception {
		AdServerStub later = new AdServerStub(0);
		int port = new URL(later.baseUrl()).getPort();
		later.stop();
		final String unreachable = later.baseUrl() + "/track/1?action=8";
		String answer = "{\"id\":\"r1\",\"ads\":[{\"action_url\":[\"" + later.baseUrl() + "/track/1?action={action}\",\""
				+ server.baseUrl() + "/missing?action={action}\"]}]}";

		final String serverError = server.baseUrl() + "/missing?action=8";
		FailedReportStore.getInstance().getFailedReports().clear();

		new ReportTask(new AdResponse(answer, 0L)).reportPlayStop();
		waitFor(() -> FailedReportStore.getInstance().getFailedReports().contains(unreachable));
		waitFor(() -> server.hits().size() == 3);
		assertFalse(FailedReportStore.getInstance().getFailedReports().contains(serverError));
		assertTrue(saved().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(saved().contains(unreachable));

		final AdServerStub back = new AdServerStub(port);
		try {
			new ReportTask(null).resendFailedReports();
			waitFor(() -> back.hits().contains("/track/1?action=8")
					&& !FailedReportStore.getInstance().getFailedReports().contains(unreachable));
		} finally {
			back.stop();
		}
	}

	@Test
	public void aResentReportLeavesTheSavedSetOnceItGoesThrough() throws Exception {
		final CountDownLatch answer = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", exchange -> {
			try {
				answer.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		slow.start();
		final String resent = "http://127.0.0.1:" + slow.getAddress().getPort() + "/track/2?action=8";
		FailedReportStore.getInstance().getFailedReports().clear();
		RuntimeEnvironment.getApplication().getSharedPreferences("sunteng_video_file", Context.MODE_PRIVATE).edit()
				.putStringSet("report", Collections.singleton(resent)).commit();
		try {
			new ReportTask(null).resendFailedReports();
			// another report fails while the resend waits for its answer, and the set is saved
			FailedReportStore.getInstance().add(server.baseUrl() + "/track/3?action=8");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertTrue(saved().contains(resent));

			answer.countDown();
			waitFor(() -> !FailedReportStore.getInstance().getFailedReports().contains(resent));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(Collections.singleton(server.baseUrl() + "/track/3?action=8"), saved());
		} finally {
			slow.stop(0);
		}
	}
}
