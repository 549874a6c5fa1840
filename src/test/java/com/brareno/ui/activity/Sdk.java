/*
 * start passes the test application and a listener that appends each JSON message to messages.
 * reset empties that list, detaches the listener, restores DEV's host and port, and nulls both
 * singletons, so each test's start begins from nothing.
 */
package com.brareno.ui.activity;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the SDK as a game does, and clears its statics between tests. */
class Sdk {
	static final List<String> messages = new ArrayList<String>();

	static void start(PPConfig config) {
		PPImpl.start(RuntimeEnvironment.getApplication(), config, new JSONManager.Listener() {
			@Override
			public void onMessage(String json) {
				messages.add(json);
			}
		});
	}

	static void reset() throws Exception {
		messages.clear();
		JSONManager.setListener(null);
		// Enum fields outlive a single test, so the DEV values a test points at a local server
		// must be put back.
		RequestProcessor.ApiHost.DEV.host = "dev.legacy-portal.example";
		RequestProcessor.ApiHost.DEV.port = 80;
		// Reflection is used because both instance fields are private with no setter; once nulled,
		// getInstance and getInstanceIfValid return null again.
		for (Class<?> type : new Class<?>[] {PPImpl.class, PPCore.class}) {
			Field field = type.getDeclaredField("sInstance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
