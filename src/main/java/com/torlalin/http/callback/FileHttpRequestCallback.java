package com.torlalin.http.callback;

import com.torlalin.http.MultiThreadDownload;
import com.torlalin.http.ResponseInfo;

import java.io.File;

import org.apache.http.Header;

/**
 * 文件下载回调
 */
public abstract class FileHttpRequestCallback implements IHttpRequestCallBack, IOnPregressChanged {
	/**
	 * One shared downloader instance, so cancel() stops it for every task, not just this one.
	 */
	private MultiThreadDownload mDownload = MultiThreadDownload.getInstance();
	private File file;
	private ResponseInfo info;
	private int total;
	int count = 0;

	public FileHttpRequestCallback(File parentPath) {
		file = parentPath;
	}

	public FileHttpRequestCallback(String parentPath) {
		file = new File(parentPath);
	}

	/**
	 * Only the response headers have arrived here. The file download starts now, and the typed
	 * onSucceed(File, ...) runs later from onFinish, using the saved info. The unread reply is
	 * aborted so its pooled connection is released.
	 */
	@Override
	public void onSucceed(ResponseInfo info) {
		this.info = info;
		info.request.abort();
		start();
	}

	protected void cancel() {
		mDownload.stop();
	}

	protected void start() {
		mDownload.addTask(file.getAbsolutePath(), info.url, info.contentLength, this);
		// Progress is reported against contentLength narrowed to int.
		setMax((int) info.contentLength);
		mDownload.start();
	}

	@Override
	public void setMax(int max) {
		total = max;
	}

	@Override
	public void onProgressChanged(int progress) {
		onProgressChanged(progress, total);
	}

	@Override
	public void onFinish(File file) {
		onSucceed(file, info.headers, info.requestflag);
	}

	/**
	 * No-op by default. Override it to get progress together with the total.
	 */
	public void onProgressChanged(int progress, int max) {

	}

	public abstract void onSucceed(File file, Header[] headers, int requestflag);
}
