package com.dorvafen.net;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs the work off the main thread and hands its result to the main thread
 */
public class AsynDeal extends AsyncTask<Void, Void, Object> {
	private IAsynDealRun run;
	private IAsynDealDo deal;

	public AsynDeal(Context context, IAsynDealRun run, IAsynDealDo deal) {
		this.run = run;
		this.deal = deal;
	}

	@Override
	protected Object doInBackground(Void... params) {
		return run.run();
	}

	@Override
	protected void onPostExecute(Object result) {
		deal.dealDo(result);
	}
}
