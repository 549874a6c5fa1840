/*
 * Holds the SDK's core state behind one static instance: the startup config, the logged-in member
 * and an external platform session. createInstance replaces that instance on every call. Until it
 * runs, getInstance returns null and isLoggable returns false. It also judges whether the device
 * is rooted from the build tags and a few known su file paths.
 */
package com.brareno.core.internal;

import android.os.Build;

import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.model.Member;

import java.io.File;

public class PPCore {

	/** name()이 jailbreak_yn 값이다 */
	public enum YN {
		Y, N
	}

	/**
	 * If any one of these exists, the device counts as rooted.
	 */
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

	private static PPCore sInstance;
	private final PPConfig mConfig;
	private Member mLoginMember;
	private String mExternalPlatformCode;
	private String mExternalSessionId;

	private PPCore(PPConfig config) {
		mConfig = config;
	}

	/**
	 * Replaces any earlier instance, so a second start drops the login member and the external
	 * session.
	 */
	public static synchronized PPCore createInstance(PPConfig config) {
		sInstance = new PPCore(config);
		return sInstance;
	}

	public static PPCore getInstance() {
		return sInstance;
	}

	public PPConfig getConfig() {
		return mConfig;
	}

	/** 로그인(여기서는 stand-in)이 로그인한 회원을 넘긴다. null 이면 로그아웃 */
	public void setLoginMember(Member member) {
		mLoginMember = member;
	}

	public Member getLoginMember() {
		return mLoginMember;
	}

	/**
	 * Needs a logged-in member; with none set, mLoginMember is null and this throws
	 * NullPointerException.
	 */
	public long getMemberId() {
		return mLoginMember.getMemberId();
	}

	/** 외부 플랫폼 로그인(여기서는 stand-in)이 플랫폼 코드와 세션 id 를 넘긴다 */
	public void setExternalSession(String platformCode, String sessionId) {
		mExternalPlatformCode = platformCode;
		mExternalSessionId = sessionId;
	}

	public String getExternalPlatformCode() {
		return mExternalPlatformCode;
	}

	public String getExternalSessionId() {
		return mExternalSessionId;
	}

	public YN isRootedDevice() {
		// A build signed with test keys counts as rooted before any file is checked.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return YN.Y;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return YN.Y;
			}
		}
		return YN.N;
	}

	public static boolean isLoggable(LogLevel level) {
		PPCore core = sInstance;
		// Reads the static once into a local variable. For example, with logLevel WARN, DEBUG
		// compares lower and gives false, while ERROR gives true.
		return core != null && level.compareTo(core.mConfig.logLevel) >= 0;
	}
}
