/*
 * Brings the SDK up in one call: it stores the resources, registers the game's listener, builds
 * the core from the config and wraps it in the facade. It then replays any send id left under
 * RETRY_SEND_ID. Before start, getInstanceIfValid returns null.
 */
package com.brareno.ui;

import android.content.Context;
import android.text.TextUtils;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;

public class PPImpl implements PP {
	private static PPImpl sInstance;
	private final PPCore mCore;

	private PPImpl(PPCore core) {
		mCore = core;
	}

	/** SDK 시작: 게임이 한 번 부른다 */
	public static synchronized void start(Context context, PPConfig config, JSONManager.Listener listener) {
		ResourceUtil.init(context.getApplicationContext());
		JSONManager.setListener(listener);
		// The core must exist before the replay below, because sendPushOpenCount reads its config.
		sInstance = new PPImpl(PPCore.createInstance(config));
		// 시작 전에 눌린 푸시의 열람 수를 보낸다
		String retrySendId = PPDataCacheManager.getString("RETRY_SEND_ID", "");
		// An empty or absent value means nothing is pending; the key is emptied after sending so
		// the next start doesn't count it again.
		if (!TextUtils.isEmpty(retrySendId)) {
			sInstance.sendPushOpenCount(retrySendId);
			PPDataCacheManager.putString("RETRY_SEND_ID", "");
		}
	}

	/** 시작 전에는 null */
	public static PP getInstanceIfValid() {
		return sInstance;
	}

	public boolean isLogin() {
		return mCore.getLoginMember() != null;
	}

	@Override
	public void sendPushOpenCount(String sendId) {
		RequestProcessor.sendPushOpenCount(mCore.getConfig(), sendId);
	}
}
