/* Stand-in for the account/payment SDK's signed-in account. */
package com.cyou.sdk.api;

public class User {
	private final String userId;
	private final String userName;

	public User(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
