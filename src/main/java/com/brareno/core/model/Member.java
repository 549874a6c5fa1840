/*
 * Immutable value holding a member's id, email and regPath, all set once in the constructor.
 */
package com.brareno.core.model;

/** 로그인한 회원. 로그인 처리(여기서는 stand-in)가 만들어 PPCore.setLoginMember 로 넘긴다 */
public class Member {
	private final long memberId;
	private final String email;
	private final String regPath;

	public Member(long memberId, String email, String regPath) {
		this.memberId = memberId;
		this.email = email;
		this.regPath = regPath;
	}

	public long getMemberId() {
		return memberId;
	}

	public String getEmail() {
		return email;
	}

	public String getRegPath() {
		return regPath;
	}
}
