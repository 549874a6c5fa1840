/*
 * Error constants, each paired with a fixed negative numeric code.
 */
package com.brareno.core.model;

public enum ErrorCode {
	API_ERR_PPCORE_PPIMPL_EMPTY(-9001),
	API_ERR_PPIMPL_EMPTY(-9002),
	API_ERR_PPCORE_EMPTY(-9003),
	API_ERR_VALIDINSTANCE_EXCEPTION(-9004);

	public final int code;

	ErrorCode(int code) {
		this.code = code;
	}
}
