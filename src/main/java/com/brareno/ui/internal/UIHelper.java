/*
 * Small Android helpers for screens: setting orientation, opening a URL in another app, and asking
 * the package manager about installed packages and requested permissions.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class UIHelper {

	public static void doRotateScreen(Activity activity, int orientation) {
		activity.setRequestedOrientation(orientation);
	}

	/** 브라우저로 연다 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The context may not be an Activity, and starting an activity from a non-Activity context
		// needs a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isPackageExists(Context context, String packageName) {
		try {
			// Throws NameNotFoundException when the package is absent, which becomes false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 앱의 manifest 가 permission 을 요청하는지 */
	public static boolean checkManifestPermission(Context context, String permission) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			// requestedPermissions is null when the manifest requests none.
			if (info.requestedPermissions != null) {
				for (String requested : info.requestedPermissions) {
					if (requested.equals(permission)) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
}
