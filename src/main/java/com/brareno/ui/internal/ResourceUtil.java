/*
 * Keeps the application's Resources in a static after init; getResource returns null until init
 * has run.
 */
package com.brareno.ui.internal;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {
	private static Resources sResources;

	public static void init(Context context) {
		sResources = context.getResources();
	}

	public static Resources getResource() {
		return sResources;
	}
}
