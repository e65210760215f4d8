package com.dorvafen.sdk;

public interface ILogout {
	/**
     * logout interface
     * @param jsonStr
     */
	public void onLogout(String jsonStr);
}
