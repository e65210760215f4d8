package com.dorvafen.net;

public interface IAsynDealRun {
	/**
	 * Runs off the main thread
	 * @return the result handed to IAsynDealDo
	 */
	public Object run();
}
