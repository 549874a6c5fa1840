/*
 * Helpers for the web screens: recording an error in private preferences, blanking a WebView, and
 * asking about an SSL error with a dialog that can't be dismissed without a button.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.WebView;

import com.brareno.ui.R;

public class Utility {

	/** 오류를 앱의 SharedPreferences 에 time 을 키로 남긴다 */
	public static void saveErrorInfo(Context context, String time, String name, int code) {
		// A repeated time key overwrites the earlier entry; the value reads like
		// API_ERR_PPIMPL_EMPTY:-9002.
		context.getSharedPreferences("pp_error_info", Context.MODE_PRIVATE).edit().putString(time, name + ":" + code).apply();
	}

	public static void clearWebView(WebView webView) {
		webView.loadUrl("about:blank");
	}

	public static void showSSLErrorPopup(Activity activity, SslError error, DialogInterface.OnClickListener listener) {
		// Both buttons share one listener, which tells them apart by its which argument.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.pp_ssl_error_title)
				.setMessage(activity.getString(R.string.pp_ssl_error_message) + "\n" + error.getUrl())
				.setPositiveButton(R.string.pp_ssl_error_continue, listener)
				.setNegativeButton(R.string.pp_ssl_error_cancel, listener)
				.setCancelable(false).create().show();
	}
}
