package com.dorvafen.net;

public interface IAsynDealDo {
	/**
	 * Runs on the main thread with the result of IAsynDealRun
	 * @param result
	 */
	public void dealDo(Object result);
}
