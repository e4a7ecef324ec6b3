package com.zendanor.client.bookstore.dao.model;

/**
 * The signed-in user as the server's login and register answers give it.
 */
public class AuthSettings {

	private String uId;

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}
}
