/*
 * Shows a customer-support web page in a WebView, with a URL built from the current session,
 * member, device and config. onCreate reads optional intent extras and checks that the SDK
 * singletons exist, finishing if not. It then sets the screen orientation, wires the WebView
 * clients in setWidgets and loads the page in loadCustomerCenterUrl. The WebViewClient handles
 * close and policy links itself, pre-fills a field on the payment inquiry page, and puts all SSL
 * errors behind a single dialog whose answer applies to every queued handler. Every call to finish
 * reports the close through JSONManager before the activity ends.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PPCustomerCenter extends PPBaseActivity {

	/**
	 * Path fragments checked in shouldOverrideUrlLoading; a URL containing any of them, or
	 * "popup=y", is opened through UIHelper.openUrl and not loaded in this WebView.
	 */
	private static final String EULA_TOS_INT = "/mobile/policies/tosINT";

	private static final String EULA_PRIVACY_INT = "/mobile/policies/privacyINT";

	private static final String EULA_TOS_GAMES = "/mobile/policies/tos";

	private static final String EULA_PRIVACY_GAMES = "/mobile/policies/privacy";

	private static final String EULA_OPERATION = "/mobile/policies/operation";

	private WebView webView;
	private String mMarketId;
	private final static String BRARENO = "BRARENO";
	private boolean isLogin; // 로그인 여부 저장
	/**
	 * Static, so checkValidInstance_activity can set them; all instances share them, and onCreate
	 * and loadCustomerCenterUrl read them only after that check has passed.
	 */
	private static PPImpl mPP;
	private static PPCore mCore;
	/**
	 * Set from the SSL dialog's answer; once true, later SSL errors proceed without asking again.
	 */
	private boolean useHttp = false;
	/**
	 * Handlers waiting on the one open SSL dialog; an empty list means no dialog is showing.
	 */
	private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();
	/**
	 * Optional intent extras; nation_cd selects the query variant that carries nation_cd, and
	 * force_lang switches the page path to /mobile/help/cs.
	 */
	private String nation_cd = null;
	private String force_lang = null;
	private String type_cd = null;

	/**
	 * Refreshes mPP and mCore from their singletons and returns true only when both are non-null;
	 * each failing case records its own ErrorCode with the current time, and an exception is
	 * recorded with its message.
	 */
	public static boolean checkValidInstance_activity(Activity activity) {
		try {
			mPP = (PPImpl) PPImpl.getInstanceIfValid();
			mCore = PPCore.getInstance();
			if (mPP == null && mCore == null) {
				Utility.saveErrorInfo(activity.getApplicationContext(), String.valueOf(System.currentTimeMillis()), ErrorCode.API_ERR_PPCORE_PPIMPL_EMPTY.name(), ErrorCode.API_ERR_PPCORE_PPIMPL_EMPTY.code);
				return false;
			} else if (mPP == null) {
				Utility.saveErrorInfo(activity.getApplicationContext(), String.valueOf(System.currentTimeMillis()), ErrorCode.API_ERR_PPIMPL_EMPTY.name(), ErrorCode.API_ERR_PPIMPL_EMPTY.code);
				return false;
			} else if (mCore == null) {
				Utility.saveErrorInfo(activity.getApplicationContext(), String.valueOf(System.currentTimeMillis()), ErrorCode.API_ERR_PPCORE_EMPTY.name(), ErrorCode.API_ERR_PPCORE_EMPTY.code);
				return false;
			}
		} catch (Exception e) {
			Utility.saveErrorInfo(activity.getApplicationContext(), String.valueOf(System.currentTimeMillis()), e.getMessage(), ErrorCode.API_ERR_VALIDINSTANCE_EXCEPTION.code);
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if(intent.getExtras() != null && intent.hasExtra("nation_cd")){
			nation_cd = intent.getExtras().getString("nation_cd");
		}

		// Both extras must be present; if only one is, force_lang and type_cd both stay null.
		if(intent.hasExtra("force_lang") && intent.hasExtra("type_cd")){
			force_lang = intent.getExtras().getString("force_lang");
			type_cd = intent.getExtras().getString("type_cd");
		}
		// Must come before any use of mCore or mPP below; on failure the activity closes before
		// any layout is set.
		if (!checkValidInstance_activity(this)) {
			finish();
			return;
		}


		UIHelper.doRotateScreen(this, mCore.getConfig().optionalConfig.csboardOrientation.configOrientation);

		// Read once here; loadCustomerCenterUrl builds the query from this value.
		isLogin = mPP.isLogin();
		setContentView(R.layout.pp_customer_center);

		setWidgets();
		loadCustomerCenterUrl();
	}

	@Override
	public void onBackPressed() {
		// Back moves through the page history first and leaves the activity only when the WebView
		// has no history.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private void setWidgets() {
		/** webview 연결 */
		webView = findViewById(R.id.pp_customer_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// A URL containing close=true ends the activity, and through the finish override
				// this also fires the close callback.
				if (url.contains("close=true")) {
					/** 창 닫기 */
					finish();
					return true;
				} else if (url.contains(EULA_TOS_INT)
						|| url.contains(EULA_PRIVACY_INT)
						|| url.contains(EULA_TOS_GAMES)
						|| url.contains(EULA_PRIVACY_GAMES)
						|| url.contains(EULA_OPERATION)
						|| url.contains("popup=y")) {
					UIHelper.openUrl(PPCustomerCenter.this, url);
					return true;
				}

				// Returning false lets the WebView load every other URL itself.
				return false;

			}

			/** 페이지로딩 완료 */
			public void onPageFinished(WebView view, String url) {
				// On the payment inquiry page, runs script that writes mMarketId into the
				// market_user_name input, but only when mMarketId is non-empty.
				if (url.contains("/help/inquiry/pay")) {
					if (!TextUtils.isEmpty(mMarketId)) {
						String jsString = "javascript:$('#market_user_name').val('"+mMarketId+"')";
						webView.loadUrl(jsString);
					}
				}
			}

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				PPLog.d("pplus_login","errorCode:"+error.getPrimaryError()+", description:onReceivedSslError");
				if(useHttp) {
					handler.proceed();
				} else {
					if(sslErrorHandlerList.isEmpty()) { // 처음으로 SSL에러가 발생됐을때만 다이얼로그 띄운다
						sslErrorHandlerList.add(handler);
						// The first handler is queued and the view cleared before the dialog
						// opens; errors that arrive while it is open join the queue.
						Utility.clearWebView(view);
						Utility.showSSLErrorPopup(PPCustomerCenter.this, error, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								useHttp = (which == DialogInterface.BUTTON_POSITIVE);
								// The single answer resolves every queued handler the same way,
								// and clearing the list afterwards lets a later error open a new
								// dialog when the answer was negative.
								for (SslErrorHandler handler : sslErrorHandlerList) {
									if(useHttp) {
										handler.proceed();
									} else {
										handler.cancel();
									}
								}
								sslErrorHandlerList.clear();
							}
						});
					} else {
						sslErrorHandlerList.add(handler);
					}
				}
			}
		}); // setWebViewClient

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, http resources are blocked on https pages.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		

		// alert블럭 처리(WebView)
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

			}

			// Replaces the page's alert with a native dialog that cannot be dismissed without OK;
			// OK confirms the result, and if the dialog cannot be built or shown the result is
			// cancelled so the script does not wait. Returning true tells the WebView the alert is
			// handled.
			public boolean onJsAlert(WebView view, String url, String message,
									 final JsResult result) {
				try {
					new AlertDialog.Builder(PPCustomerCenter.this)
							.setTitle(R.string.pp_alert)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int which) {
											result.confirm();
										}
									}).setCancelable(false).create().show();
				} catch (Exception e) {
					result.cancel();
				}

				return true;
			}
		});
	}

	/**
	 * An external session takes priority: user_type becomes the external platform code and
	 * user_name the session id. Otherwise user_type is BRARENO and user_name is the member's
	 * email, or the member id plus "_" and regPath when there is no email. For example, id 42 with
	 * regPath "abc" gives "42_abc". A member who is not logged in gets "".
	 */
	private void loadCustomerCenterUrl() {
		String userType = null;
		String userName = null;
		final boolean externalSessionExists = (mCore.getExternalSessionId() != null);

		if (externalSessionExists) {
			userType = mCore.getExternalPlatformCode();
		} else {
			userType = BRARENO;
		}

		if (externalSessionExists) {
			userName = mCore.getExternalSessionId();
		} else {
			if (isLogin) {
				Member member = mCore.getLoginMember();
				if (!TextUtils.isEmpty(member.getEmail())) {
					userName = member.getEmail();
					// A kakao regPath changes user_type only on the email branch; the id branch
					// keeps BRARENO.
					if("kakao".equalsIgnoreCase(member.getRegPath())) {
						userType = PlatformCode.KAKAO.platformCode;
					}
				} else {
					userName = Long.toString(member.getMemberId());
					if (!TextUtils.isEmpty(member.getRegPath())) {
						userName += "_" + member.getRegPath();
					}
				}
			} else {
				userName = "";
			}
		}

		/** request */
		PPConfig.PG pg = mCore.getConfig().optionalConfig.pg;

		String loc = null;
		try {
			// A default locale such as en_US is encoded; if encoding throws, loc stays null and
			// the query carries "locale=null".
			loc = URLEncoder.encode(Locale.getDefault().toString(), "UTF-8");
			PPLog.w(loc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String params = "";
		// Without nation_cd, type_cd and force_lang are prefixed when force_lang is set; with
		// nation_cd, they are left out of the query, although force_lang still picks the /cs path
		// below.
		if(nation_cd == null) {
			if (force_lang != null) {
				params += "type_cd=" + encodeParam(type_cd) + "&force_lang=" + encodeParam(force_lang) + "&";
			}
			params +=
					"app_id=" + mCore.getConfig().appId
							+ "&member_id=" + (isLogin ? mCore.getMemberId() : "")
							+ "&user_type=" + encodeParam(userType)
							+ "&user_name=" + encodeParam(userName)
							+ "&store_cd=" + pg.name()
							+ "&os_ver=" + encodeParam(android.os.Build.VERSION.RELEASE)
							+ "&app_ver=" + encodeParam(String.valueOf(Util.getAppVersion(this)))
							+ "&locale=" + loc
							+ "&jailbreak_yn=" + mCore.isRootedDevice().name()
							+ "&device_name=" + encodeParam(android.os.Build.MODEL)
							+ "&sdk_cd=ppg_neon"
							+ (isLogin ? "" : "&login_yn=N");
		}else{
			params = "app_id=" + mCore.getConfig().appId
					+ "&member_id=" + (isLogin ? mCore.getMemberId() : "")
					+ "&user_type=" + encodeParam(userType)
					+ "&user_name=" + encodeParam(userName)
					+ "&store_cd=" + pg.name()
					+ "&os_ver=" + encodeParam(android.os.Build.VERSION.RELEASE)
					+ "&app_ver=" + encodeParam(String.valueOf(Util.getAppVersion(this)))
					+ "&nation_cd=" + encodeParam(nation_cd)
					+ "&locale=" + loc
					+ "&jailbreak_yn=" + mCore.isRootedDevice().name()
					+ "&device_name=" + encodeParam(android.os.Build.MODEL)
					+ "&sdk_cd=ppg_neon"
					+ (isLogin ? "" : "&login_yn=N");
		}

		// The base URL follows targetServer; an unmatched value gets the same choice as NEON_REAL.
		// For DEV, a fixed URL is used when the DEV host matches the known name, otherwise
		// host:port followed by "/matrix/www".
		PPConfig.ApiServer targetServer = mCore.getConfig().targetServer; 
		String WWW_SERVER_URL = "https://global.cs-api.example/www";
		
		if (targetServer == PPConfig.ApiServer.QA) {
			WWW_SERVER_URL = "http://qa.www.legacy-portal.example";
		} else if (targetServer == PPConfig.ApiServer.DEV) {
			RequestProcessor.ApiHost devHost = RequestProcessor.ApiHost.getHostByApiServer(PPConfig.ApiServer.DEV);
			if(devHost.host.equals("dev.legacy-portal.example")) {
				WWW_SERVER_URL = "http://dev.www.legacy-portal.example";
			} else {
				WWW_SERVER_URL = devHost.host + ":" + devHost.port + "/matrix/www";
			}
		} else if (targetServer == PPConfig.ApiServer.TQ) {
			WWW_SERVER_URL = "http://tq.www.legacy-portal.example";
		} else if (targetServer == PPConfig.ApiServer.NEON_QA) {
			if(PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				WWW_SERVER_URL = "https://qa-global.cs-api.example/www";
			} else {
				WWW_SERVER_URL = "https://qa-www.cs-api.example/www";
			}
		} else if (targetServer == PPConfig.ApiServer.NEON_RDY) {
			WWW_SERVER_URL = "https://rdy-www.cs-api.example/www";
		} else if (targetServer == PPConfig.ApiServer.NEON_REAL) {
			if(PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				WWW_SERVER_URL = "https://global.cs-api.example/www";
			} else {
				WWW_SERVER_URL = "https://www.cs-api.example/www";
			}
		} else {
			if(PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				WWW_SERVER_URL = "https://global.cs-api.example/www";
			} else {
				WWW_SERVER_URL = "https://www.cs-api.example/www";
			}
		}

		// 세션 정보가 로그에 남지 않도록 파라미터는 기록하지 않는다
		if(force_lang == null){
			PPLog.d("pplus","url :" + WWW_SERVER_URL + "/mobile/help");
			webView.loadUrl(WWW_SERVER_URL + "/mobile/help?" + params);
		}else{
			PPLog.d("pplus","url :" + WWW_SERVER_URL + "/mobile/help/cs");
			webView.loadUrl(WWW_SERVER_URL + "/mobile/help/cs?" + params);
		}
	}

	/**
	 * String.valueOf turns null into "null", so encode never receives null: encodeParam(null)
	 * gives "null" and "a b" gives "a+b". If UTF-8 is unsupported, the text is returned unencoded.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	public void finish() {
		// Runs on every finish, including close=true and the failed instance check, so JSONManager
		// gets code 3 before the activity closes.
		JSONManager.invokeOnViewClose(3);
		super.finish();
	}
}
