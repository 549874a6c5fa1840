/*
 * Pairs each platform constant with its code string.
 */
package com.brareno.core;

public enum PlatformCode {
	KAKAO("KAKAO");

	public final String platformCode;

	PlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}
}
