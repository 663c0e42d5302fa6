package com.zenvelio.sdk.util;

import android.os.AsyncTask;

/**
 * The SDK's background task: SFAsyncTask run on the shared pool, so that reports and downloads do
 * not wait for one another.
 */
public abstract class BaseTask<Params, Progress, Result> extends SFAsyncTask<Params, Progress, Result> {

	@SafeVarargs
	public final void executeTask(Params... params) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
