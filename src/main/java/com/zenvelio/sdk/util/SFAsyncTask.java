/*
 * Empty abstract AsyncTask subclass that passes its three type parameters straight through.
 */
package com.zenvelio.sdk.util;

import android.os.AsyncTask;

@SuppressWarnings("rawtypes")
public abstract class SFAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
}
