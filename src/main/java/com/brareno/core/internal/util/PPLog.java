/*
 * Thin wrappers over android.util.Log; the one-argument forms log under the fixed tag pplus, and
 * forced debug mode comes from that tag's system log level.
 */
package com.brareno.core.internal.util;

import android.util.Log;

public class PPLog {
	private static final String TAG = "pplus";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	/** 빌드 없이 기기에서 켠다: adb shell setprop log.tag.pplus DEBUG */
	public static boolean checkForcedDebugMode() {
		// True when the pplus tag is loggable at DEBUG or a lower level.
		return Log.isLoggable(TAG, Log.DEBUG);
	}
}
