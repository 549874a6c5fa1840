/*
 * Settings the game fills in before starting the SDK: app id, target API server, minimum log
 * level, and optional store, csboard orientation and DSA flag, each with a default if left unset.
 */
package com.brareno.core;

import android.content.pm.ActivityInfo;

/** 게임이 SDK 시작(PPImpl.start) 전에 채우는 설정 */
public class PPConfig {

	public enum ApiServer {
		DEV, QA, TQ, NEON_QA, NEON_RDY, NEON_REAL
	}

	/** name()이 store_cd 로 쓰인다 */
	public enum PG {
		GOOGLE, ONESTORE
	}

	public enum Orientation {
		PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
		LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
		SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		/**
		 * The ActivityInfo screen-orientation constant for this choice.
		 */
		public final int configOrientation;

		Orientation(int configOrientation) {
			this.configOrientation = configOrientation;
		}
	}

	public static class OptionalConfig {
		public PG pg = PG.GOOGLE;
		public Orientation csboardOrientation = Orientation.SENSOR;
		public boolean isDsa = false;
	}

	public int appId;
	/**
	 * Each name must match a RequestProcessor.ApiHost constant, because the host is looked up by
	 * name().
	 */
	public ApiServer targetServer = ApiServer.NEON_REAL;
	/**
	 * PPCore.isLoggable accepts only levels at or above this one, so the WARN default lets through
	 * WARN and ERROR only.
	 */
	public LogLevel logLevel = LogLevel.WARN;
	/**
	 * Final, so the nested settings can be changed field by field but not replaced.
	 */
	public final OptionalConfig optionalConfig = new OptionalConfig();
}
