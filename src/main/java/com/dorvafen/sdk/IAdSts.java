package com.dorvafen.sdk;

public interface IAdSts {
	/**
     * ad statistic parameters interface
     * @param jsonStr
     */
	public void onAdSParam(String jsonStr);
}
