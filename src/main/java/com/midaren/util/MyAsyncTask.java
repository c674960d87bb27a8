/*
 * Adapts three Runnables to an AsyncTask: pre runs on the main thread, then background on a worker
 * thread, then post on the main thread.
 */
package com.midaren.util;

import android.os.AsyncTask;

/**
 * 依次在主线程执行pre、在后台线程执行background、再在主线程执行post
 */
public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
	private Runnable pre;
	private Runnable background;
	private Runnable post;

	/**
	 * All three are run without a null check, so none may be null.
	 */
	public MyAsyncTask(Runnable pre, Runnable background, Runnable post) {
		this.pre = pre;
		this.background = background;
		this.post = post;
	}

	@Override
	protected void onPreExecute() {
		pre.run();
	}

	@Override
	protected Void doInBackground(Void... params) {
		background.run();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		post.run();
	}
}
