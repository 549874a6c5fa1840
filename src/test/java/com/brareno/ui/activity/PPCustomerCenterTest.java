/*
 * Robolectric tests of the help screen. They cover the URL it builds from config, login and
 * session state, which server it targets, what happens when it opens before start, link handling,
 * SSL and JavaScript dialogs, and back navigation. Each test starts the SDK through Sdk, opens the
 * activity and reads the WebView's last loaded URL. tearDown resets SDK statics so no test leaks
 * into the next.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.model.Member;
import com.brareno.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPCustomerCenterTest {
	/**
	 * The SDK keeps this same object, so changes made after Sdk.start still show on the next open,
	 * as wwwServerFollowsTargetServer relies on.
	 */
	private final PPConfig config = new PPConfig();
	private PPCustomerCenter activity;
	private WebView webView;

	@After
	public void tearDown() throws Exception {
		Sdk.reset();
	}

	/**
	 * Builds and fully sets up a new activity on each call, so one test can reopen the screen
	 * after changing state; it returns the URL the WebView loaded last.
	 */
	private String open(Intent intent) {
		activity = Robolectric.buildActivity(PPCustomerCenter.class, intent).setup().get();
		webView = activity.findViewById(R.id.pp_customer_webview);
		return shadowOf(webView).getLastLoadedUrl();
	}

	private String open() {
		return open(new Intent());
	}

	@Test
	public void helpUrlCarriesTheSignedInMember() {
		config.appId = 77;
		config.optionalConfig.pg = PPConfig.PG.ONESTORE;
		config.optionalConfig.csboardOrientation = PPConfig.Orientation.LANDSCAPE;
		Sdk.start(config);
		// Set after start but before open, so the screen reads versionCode 42 when it builds the
		// URL.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.brareno.ui").versionCode = 42;
		PPCore.getInstance().setLoginMember(new Member(5, "a@b.c", "kakao"));
		// test-keys makes PPCore.isRootedDevice answer Y.
		ShadowBuild.setTags("test-keys");
		String url = open();
		// Expects the email form-encoded, with @ as %40, and store_cd as the PG constant's name.
		assertTrue(url, url.startsWith("https://www.cs-api.example/www/mobile/help?app_id=77&member_id=5&user_type=KAKAO&user_name=a%40b.c&store_cd=ONESTORE&"));
		// With a member signed in, login_yn is left out.
		assertTrue(url, url.contains("&app_ver=42&") && url.contains("&jailbreak_yn=Y&") && !url.contains("login_yn"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

		// With an empty email, user_name is expected to be the member id, an underscore and the
		// regPath.
		PPCore.getInstance().setLoginMember(new Member(6, "", "google"));
		ShadowBuild.setTags("release-keys");
		url = open();
		assertTrue(url, url.contains("&member_id=6&user_type=BRARENO&user_name=6_google&") && url.contains("&jailbreak_yn=N&"));
	}

	@Test
	public void helpUrlForGuestAndExternalSession() {
		Sdk.start(config);
		String url = open();
		// With no member and no session, member_id and user_name are empty and login_yn=N ends the
		// URL.
		assertTrue(url, url.contains("&member_id=&user_type=BRARENO&user_name=&store_cd=GOOGLE&") && url.endsWith("&login_yn=N"));

		// An external session supplies user_type and user_name; the space in the session id is
		// form-encoded as +.
		PPCore.getInstance().setExternalSession("FB", "session 1");
		url = open();
		assertTrue(url, url.contains("&user_type=FB&user_name=session+1&"));
	}

	@Test
	public void nationAndForceLangChooseParamsAndPath() {
		Sdk.start(config);
		// nation_cd goes into the default help path's query; app_id 0 is the int default, since
		// appId was never set.
		String url = open(new Intent().putExtra("nation_cd", "KR"));
		assertTrue(url, url.contains("/mobile/help?app_id=0&") && url.contains("&nation_cd=KR&"));

		// force_lang switches to the cs path, puts type_cd first and leaves out nation_cd.
		url = open(new Intent().putExtra("force_lang", "ko").putExtra("type_cd", "T1"));
		assertTrue(url, url.contains("/mobile/help/cs?type_cd=T1&force_lang=ko&app_id=0&") && !url.contains("nation_cd"));
	}

	@Test
	public void wwwServerFollowsTargetServer() {
		// With DEV, the URL is expected on a separate web host with no /www path segment.
		config.targetServer = PPConfig.ApiServer.DEV;
		Sdk.start(config);
		assertTrue(open().startsWith("http://dev.www.legacy-portal.example/mobile/help?"));

		RequestProcessor.ApiHost.DEV.host = "http://127.0.0.1";
		RequestProcessor.ApiHost.DEV.port = 8080;
		assertTrue(open().startsWith("http://127.0.0.1:8080/matrix/www/mobile/help?"));

		// With isDsa set, NEON_QA is expected to map to a different web host.
		config.targetServer = PPConfig.ApiServer.NEON_QA;
		config.optionalConfig.isDsa = true;
		assertTrue(open().startsWith("https://qa-global.cs-api.example/www/mobile/help?"));
	}

	@Test
	public void openedBeforeStartClosesAndSavesWhatWasMissing() {
		// Only create runs, and Sdk.start is never called: the screen must finish itself and
		// record the error.
		activity = Robolectric.buildActivity(PPCustomerCenter.class).create().get();
		assertTrue(activity.isFinishing());
		// Expects exactly one saved entry, naming API_ERR_PPCORE_PPIMPL_EMPTY with its code.
		assertEquals("[API_ERR_PPCORE_PPIMPL_EMPTY:-9001]", activity.getSharedPreferences("pp_error_info", 0).getAll().values().toString());
	}

	@Test
	public void linksCloseTheScreenOrOpenTheBrowser() {
		Sdk.start(config);
		open();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// false means the WebView loads this link itself.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.cs-api.example/www/mobile/help/faq"));
		// true means the screen took the link: it is sent out as a browser intent and the screen
		// stays open.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.cs-api.example/www/mobile/policies/privacy"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.cs-api.example/www/mobile/policies/privacy", browser.getDataString());
		assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(activity.isFinishing());

		// A close=true query finishes the screen and sends the game one onViewClose message with
		// viewType 3.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.cs-api.example/www/done?close=true"));
		assertTrue(activity.isFinishing());
		assertEquals("[{\"method\":\"onViewClose\",\"viewType\":3}]", Sdk.messages.toString());
	}

	/**
	 * Records which answer the screen gave to a WebView SSL error.
	 */
	private static class Handler extends SslErrorHandler {
		String answer;

		@Override
		public void proceed() {
			answer = "proceed";
		}

		@Override
		public void cancel() {
			answer = "cancel";
		}
	}

	/**
	 * Sends count SSL errors to the screen's WebViewClient, each with a new handler, and returns
	 * the handlers in order.
	 */
	private List<Handler> sslErrors(int count) {
		List<Handler> handlers = new ArrayList<Handler>();
		for (int i = 0; i < count; i++) {
			Handler handler = new Handler();
			shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://x.example"));
			handlers.add(handler);
		}
		return handlers;
	}

	/**
	 * Checks the dialog can't be dismissed without a button, clicks the given button and idles the
	 * main looper so queued work runs.
	 */
	private void answerSslDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sslErrorAsksOnceAndAnswersEveryWaitingHandler() {
		Sdk.start(config);
		open();
		// Two errors before any answer should blank the page and show a single dialog.
		List<Handler> waiting = sslErrors(2);
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		answerSslDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("proceed", waiting.get(0).answer);
		assertEquals("proceed", waiting.get(1).answer);
		// After proceed, a later error is answered at once, with no new dialog.
		assertEquals("proceed", sslErrors(1).get(0).answer);
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

		// A new activity asks again, and cancel reaches every waiting handler.
		open();
		waiting = sslErrors(2);
		answerSslDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("cancel", waiting.get(0).answer);
		assertEquals("cancel", waiting.get(1).answer);
	}

	@Test
	public void javaScriptAlertShowsDialogThatConfirms() {
		Sdk.start(config);
		open();
		// An array, so the anonymous receiver can write the result back.
		final boolean[] confirmed = {false};
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
				confirmed[0] = result.getResult();
			}
		});
		// true means the client handles the alert with its own dialog.
		assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "https://x.example", "hello", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.pp_alert), shadowOf(dialog).getTitle().toString());
		assertEquals("hello", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog must confirm the JsResult.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);
	}

	@Test
	public void backGoesBackInHistoryThenCloses() {
		Sdk.start(config);
		open();
		// With history, back steps back in the WebView and keeps the screen; without history, back
		// finishes it.
		shadowOf(webView).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(webView).setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
