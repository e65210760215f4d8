package com.dorvafen.sdk;

public interface IDorvaFenPay {
	/**
     * pay result interface
     * @param jsonStr
     */
	public void onDorvafenPay(String jsonStr);
}
