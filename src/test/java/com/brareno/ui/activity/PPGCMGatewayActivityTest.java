/*
 * Robolectric tests of the push gateway screen. They cover counting opens, skipping and clearing a
 * foreground send id, holding a send id tapped before start, choosing what to launch by message
 * type, going home or simply closing, and when details get logged. A local JDK HttpServer receives
 * RequestProcessor's real request into the received queue.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.request.RequestProcessor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PPGCMGatewayActivityTest {
	private final PPConfig config = new PPConfig();
	/**
	 * Filled on the server's threads and read by the test; the blocking queue lets poll wait for
	 * the background request.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private HttpServer server;
	private PPGCMGatewayActivity activity;

	@After
	public void tearDown() throws Exception {
		Sdk.reset();
		if (server != null) {
			server.stop(0);
		}
	}

	/** The game's API server, on this machine: DEV points at it. */
	private void startServer() throws IOException {
		// Port 0 takes a free port, which is read back below for DEV.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/push/open", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				received.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				// -1 means the response has no body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		config.appId = 77;
		config.targetServer = PPConfig.ApiServer.DEV;
		RequestProcessor.ApiHost.DEV.host = "http://127.0.0.1";
		RequestProcessor.ApiHost.DEV.port = server.getAddress().getPort();
	}

	private Intent open(Intent intent) {
		// Only create runs, so the screen is expected to act and finish there; returns the intent
		// it started, or null if it started none.
		activity = Robolectric.buildActivity(PPGCMGatewayActivity.class, intent).create().get();
		return shadowOf(activity).getNextStartedActivity();
	}

	private Intent tap(PPGCMGatewayActivity.MSGTYPE type, String url) {
		// Builds a notification tap with extra_info e1, which FIGHT and ALARM are expected to pass
		// on.
		return open(new Intent().putExtra("gcm_type", type).putExtra("gcm_url", url).putExtra("extra_info", "e1").putExtra("gcm_noti", true));
	}

	/**
	 * Registers a MAIN/LAUNCHER activity named package.Main, so the package manager can resolve a
	 * launch intent for that package.
	 */
	private static void addLauncher(ShadowPackageManager pm, String packageName) throws Exception {
		ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
	}

	@Test
	public void tapWithSendIdCountsTheOpenOnTheServer() throws Exception {
		startServer();
		Sdk.start(config);
		open(new Intent().putExtra("send_id", "s1"));
		// The body is exactly what RequestProcessor writes; the 10-second wait covers its
		// background thread.
		assertEquals("app_id=77&send_id=s1", received.poll(10, TimeUnit.SECONDS));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void foregroundSendIdIsNotSentAndIsCleared() throws Exception {
		startServer();
		Sdk.start(config);
		// A send id stored as FOREGROUND_SEND_ID is expected not to be sent and to be cleared to
		// empty.
		PPDataCacheManager.putString("FOREGROUND_SEND_ID", "s2");
		open(new Intent().putExtra("send_id", "s2"));
		assertEquals("", PPDataCacheManager.getString("FOREGROUND_SEND_ID", null));
		open(new Intent().putExtra("send_id", "s3"));
		assertEquals("app_id=77&send_id=s3", received.poll(10, TimeUnit.SECONDS));
		// Only s3 arrives; nothing else comes within 300 ms.
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void sendIdTappedBeforeStartIsSentAtStart() throws Exception {
		startServer();
		// Before start, the tap is expected to finish and keep the send id; start then sends it
		// and empties RETRY_SEND_ID.
		open(new Intent().putExtra("send_id", "s4"));
		assertTrue(activity.isFinishing());
		Sdk.start(config);
		assertEquals("app_id=77&send_id=s4", received.poll(10, TimeUnit.SECONDS));
		assertEquals("", PPDataCacheManager.getString("RETRY_SEND_ID", null));
	}

	@Test
	public void notificationTapActsByType() throws Exception {
		Sdk.start(config);
		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// This app and the other package both need launchers for the GAME cases.
		addLauncher(pm, app.getPackageName());
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.game";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		pm.installPackage(other);
		addLauncher(pm, other.packageName);

		Intent intent = tap(PPGCMGatewayActivity.MSGTYPE.AD, "https://ad.example/1");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://ad.example/1", intent.getDataString());

		// GAME naming an installed package opens that package's launcher.
		assertEquals("com.other.game.Main", tap(PPGCMGatewayActivity.MSGTYPE.GAME, "com.other.game").getComponent().getClassName());
		for (PPGCMGatewayActivity.MSGTYPE type : new PPGCMGatewayActivity.MSGTYPE[] {PPGCMGatewayActivity.MSGTYPE.GAME, PPGCMGatewayActivity.MSGTYPE.GIFT}) {
			// GAME or GIFT naming a package that isn't installed falls back to this app's launcher
			// with CLEAR_TOP.
			intent = tap(type, "com.not.installed");
			assertEquals("com.brareno.ui.Main", intent.getComponent().getClassName());
			assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
		intent = tap(PPGCMGatewayActivity.MSGTYPE.FIGHT, null);
		// FIGHT and ALARM relaunch with execute_type set and extra_info passed through.
		assertEquals("fight e1", intent.getStringExtra("execute_type") + " " + intent.getStringExtra("extra_info"));
		intent = tap(PPGCMGatewayActivity.MSGTYPE.ALARM, null);
		assertEquals("alarm e1", intent.getStringExtra("execute_type") + " " + intent.getStringExtra("extra_info"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gcmFlagGoesHomeAndNoExtrasCloses() {
		// No Sdk.start here: gcm_gcm opens the home screen, an intent without extras starts
		// nothing, and both cases finish.
		Intent home = open(new Intent().putExtra("gcm_gcm", true));
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());

		assertNull(open(new Intent()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void detailsAreLoggedAtDebugLevelOrInForcedDebugMode() {
		Sdk.start(config);
		tap(PPGCMGatewayActivity.MSGTYPE.AD, null);
		// At the default WARN level and without forced debug, nothing is logged under pplus_gcm.
		assertTrue(ShadowLog.getLogsForTag("pplus_gcm").isEmpty());
		// Turns forced debug on through the pplus tag's loggable level, which
		// PPLog.checkForcedDebugMode reads.
		ShadowLog.setLoggable("pplus", Log.DEBUG);
		tap(PPGCMGatewayActivity.MSGTYPE.AD, null);
		assertEquals("msgType: AD", ShadowLog.getLogsForTag("pplus_gcm").get(0).msg);
		ShadowLog.reset();
		ShadowLog.setLoggable("pplus", Log.INFO);
		// With forced debug off again, a DEBUG config level alone enables the log; PPCore sees it
		// because it holds this same config object.
		config.logLevel = LogLevel.DEBUG;
		tap(PPGCMGatewayActivity.MSGTYPE.AD, null);
		assertEquals("msgType: AD", ShadowLog.getLogsForTag("pplus_gcm").get(0).msg);
	}
}
