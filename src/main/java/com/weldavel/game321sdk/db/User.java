/*
 * Holds one stored account as the account table stores it, with an int account type and its
 * password. Every field is set once by the constructor and only read afterwards, so changing a
 * stored account means building a new User and saving that.
 */
package com.weldavel.game321sdk.db;

/**
 * A stored account.
 */
public class User {
	private String id;
	private String account;
	private String email;
	private String token;
	private String service_token;
	private int accountType;
	private String password;

	public User(String id, String account, String email, String token, String service_token, int accountType, String password) {
		this.id = id;
		this.account = account;
		this.email = email;
		this.token = token;
		this.service_token = service_token;
		this.accountType = accountType;
		this.password = password;
	}

	public String getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public String getEmail() {
		return email;
	}

	public String getToken() {
		return token;
	}

	public String getService_token() {
		return service_token;
	}

	public int getAccountType() {
		return accountType;
	}

	public String getPassword() {
		return password;
	}
}
