/*
 * Reads the host app's versionCode from the package manager, returning 0 when the package can't be
 * found.
 */
package com.brareno.core.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

	/** 게임 앱의 versionCode */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
