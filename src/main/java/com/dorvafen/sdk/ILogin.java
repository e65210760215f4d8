package com.dorvafen.sdk;

public interface ILogin {
	/**
     * login interface
     * @param jsonStr
     */
	public void onLoginSuccess(String jsonStr);
}
