/*
 * Downloads one URL into a local file by splitting it into byte ranges that parallel tasks fetch
 * on HttpUtil's thread pool. If a ranged HEAD request does not get a 206 reply, it falls back to a
 * single whole-file task. Callers set the task count with init, describe the download with
 * addTask, then call start; the single shared instance holds one download at a time, so addTask
 * replaces the previous one. Each range task resumes from a record file holding its written byte
 * count and sends chunk sizes to mHandler, which sums them and forwards progress, finish or
 * failure to the listener. A lock on the outer instance guards the count of running tasks, so only
 * the last task to end posts the result.
 */
package com.torlalin.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torlalin.http.callback.IHttpRequestCallBack;
import com.torlalin.http.callback.IOnPregressChanged;
import com.torlalin.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 多线程分块下载
 */
public class MultiThreadDownload implements Runnable {

	public static final int DOWNLOAD_START = 1;

	public static final int DOWNLOAD_STOP = 2;

	public static final int DOWNLOAD_PAUSE = 3;

	final static int DOWNLOAD_UPDATE_PROGRESS = 1000;

	final static int DOWLOAD_FINISH = 10001;

	final static int DOWNLOAD_FAILED = 10002;

	/**
	 * Number of range tasks a run starts; it is also the initial value of currentThread.
	 */
	private int mThreadCount = 3;

	/**
	 * Expected byte count: it sizes the file and bounds the last range, and start rejects 0.
	 */
	private long mContentLength;
	private String mUrl;
	private String mDownloadPtah;
	private int mDownloadState;
	private IOnPregressChanged mOnPregressChanged;
	private HttpClient mClient;
	private static MultiThreadDownload mDownload;

	private MultiThreadDownload() {

	}

	/**
	 * Lazily creates the one instance, so every caller shares its download fields and its handler,
	 * which binds to the looper of the thread making the first call.
	 */
	public static MultiThreadDownload getInstance() {
		if (mDownload == null)
			mDownload = new MultiThreadDownload();
		return mDownload;
	}

	/**
	 * init thread nums
	 */
	public MultiThreadDownload init(int threadCount) {
		mThreadCount = threadCount;
		return this;
	}

	public int getThreadCount() {
		return mThreadCount;
	}

	/**
	 * add download task
	 */
	public MultiThreadDownload addTask(String downloadPath, String url, long contentLength, IOnPregressChanged onPregressChanged) {
		mUrl = url;
		mDownloadPtah = downloadPath;
		mContentLength = contentLength;
		mOnPregressChanged = onPregressChanged;
		return this;
	}

	/**
	 * start download
	 */
	public void start() {
		// addTask must have supplied a path, a URL and a nonzero length first.
		if (TextUtils.isEmpty(mDownloadPtah) || TextUtils.isEmpty(mUrl) || mContentLength == 0) {
			throw new RuntimeException("请先调用 addTask 方法添加任务");
		}
		// Progress restarts at zero on each start; bytes a task resumes are added back by that
		// task's first progress message.
		totalDownload = 0;
		HttpUtil.getmThreadPool().execute(this);
	}

	/**
	 * Count of tasks still running; run resets it, and each task decrements it under the outer
	 * lock.
	 */
	int currentThread = mThreadCount;

	/**
	 * Set by a task that ends without its whole range, so the run reports a failure, not a finish.
	 */
	boolean mFailed;

	@Override
	public void run() {
		currentThread = mThreadCount;
		mFailed = false;
		mDownloadState = DOWNLOAD_START;
		if (!isAcceptRanges(mUrl)) {
			LogUtils.i(mUrl + "不支持多线程下载, 开启单线程下载");
			currentThread = 1;
			new File(mDownloadPtah).getParentFile().mkdirs();
			// One task covers 0 to the full length, and currentThread is 1, so this task alone
			// posts the result.
			HttpUtil.getmThreadPool().execute(new DownloadThread(0, mContentLength));
			return;
		}

		// 创建文件
		try {
			File saveFile = new File(mDownloadPtah);
			saveFile.getParentFile().mkdirs();
			RandomAccessFile file = new RandomAccessFile(mDownloadPtah, "rwd");
			// Presizing lets each task seek straight to its own offset and write there, even
			// before the bytes ahead of it exist.
			file.setLength(mContentLength);
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Ranges are inclusive and eachSize+1 bytes wide, each starting one past the previous end,
		// with the last end clamped to mContentLength; with length 10 and 3 tasks, eachSize is 3
		// and the ranges are 0-3, 4-7 and 8-10.
		long eachSize = mContentLength / mThreadCount;
		long startIndex = 0;
		long endIndex = eachSize;
		for (int i = 0; i < mThreadCount; i++) {
			HttpUtil.getmThreadPool().execute(new DownloadThread(startIndex, endIndex));
			startIndex = endIndex + 1;
			endIndex = startIndex + eachSize;
			if (endIndex > mContentLength) {
				endIndex = mContentLength;
			}
		}
	}

	/**
	 * Running byte total, changed only on the handler's thread.
	 */
	long totalDownload;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_UPDATE_PROGRESS:
				if (mOnPregressChanged != null) {
					// Summing happens here, so the listener gets a cumulative count cast to int.
					totalDownload += msg.arg1;
					mOnPregressChanged.onProgressChanged((int) totalDownload);
				}
				break;
			case DOWLOAD_FINISH:
				if (mOnPregressChanged != null) {
					mOnPregressChanged.onFinish(new File(mDownloadPtah));
				}
				break;
			case DOWNLOAD_FAILED:
				// A failure only reaches listeners that also implement IHttpRequestCallBack.
				if (mOnPregressChanged instanceof IHttpRequestCallBack) {
					((IHttpRequestCallBack) mOnPregressChanged).onFailed(HttpUtil.IO_EXCEPTION, new IOException("下载未完成: " + mUrl), 0);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * A 206 reply means the server honours Range; any other status, or an exception that leaves
	 * response null, picks single-task mode.
	 */
	private boolean isAcceptRanges(String url) {
		mClient = new DefaultHttpClient();
		HttpHead httpHead = new HttpHead(url);
		httpHead.addHeader("Range", "bytes=0-" + mContentLength);
		HttpResponse response = null;
		try {
			response = mClient.execute(httpHead);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (response != null && response.getStatusLine().getStatusCode() == 206) {
			return true;
		}
		return false;
	}

	/**
	 * Each task checks this after every written chunk and stops reading, and the finally block
	 * then posts no result.
	 */
	public void stop() {
		mDownloadState = DOWNLOAD_STOP;
	}

	class DownloadThread implements Runnable {
		long mStartIndex;
		long mEndIndex;
		File mRecordFile;

		public DownloadThread(long startIndex, long endIndex) {
			super();
			this.mStartIndex = startIndex;
			this.mEndIndex = endIndex;
			// The record file is keyed by the range end, so a later run with the same split finds
			// the same file.
			this.mRecordFile = new File(new File(mDownloadPtah).getParentFile(), "record-" + endIndex);
		}

		@Override
		public void run() {
			RandomAccessFile raRecodFile = null;
			RandomAccessFile raDowFile = null;
			int alreadyDownload = 0;
			boolean done = false;
			try {
				raRecodFile = new RandomAccessFile(mRecordFile, "rw");
				if (mRecordFile.exists()) {
					String line = raRecodFile.readLine();
					// An empty record yields no line, so the task starts at its range start.
					if (!TextUtils.isEmpty(line)) {
						alreadyDownload = Integer.parseInt(line);
					}
				}
				// Resumed bytes are reported first so the handler's total includes them.
				Message msgObj = Message.obtain();
				msgObj.what = DOWNLOAD_UPDATE_PROGRESS;
				msgObj.arg1 = alreadyDownload;
				mHandler.sendMessage(msgObj);

				// Skips the bytes already saved before asking the server for the rest.
				mStartIndex += alreadyDownload;
				HttpGet get = new HttpGet(mUrl);
				get.addHeader("Range", "bytes=" + mStartIndex + "-" + mEndIndex);

				HttpResponse response = new DefaultHttpClient().execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				// A server without range support answers the whole-file task with 200 and the whole
				// file.
				if (statusCode == 206 || statusCode == 200 && mStartIndex == 0) {
					InputStream is = response.getEntity().getContent();
					raDowFile = new RandomAccessFile(mDownloadPtah, "rw");
					raDowFile.seek(mStartIndex);
					byte[] buffer = new byte[1024 * 100];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						raDowFile.write(buffer, 0, len);
						alreadyDownload += len;
						// The count only grows, so its decimal text never gets shorter and
						// rewriting it from offset 0 leaves no stale digits; no newline is
						// written, and readLine reads the text back whole.
						raRecodFile.seek(0);
						raRecodFile.write(String.valueOf(alreadyDownload).getBytes()); // 存储为文件
						msgObj = Message.obtain();
						msgObj.what = DOWNLOAD_UPDATE_PROGRESS;
						msgObj.arg1 = len;
						mHandler.sendMessage(msgObj);
						if (mDownloadState == DOWNLOAD_STOP) {
							break;
						}
					}
					// Also set when a stop breaks the loop early, because the loop still exits
					// normally.
					done = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The last task to finish, while not stopped, marks the run stopped and posts
				// DOWLOAD_FINISH once, or DOWNLOAD_FAILED when any task ended without its range.
				synchronized (MultiThreadDownload.this) {
					currentThread--;
					// Any task that did not reach done marks the whole run failed.
					mFailed |= !done;
					if (mDownloadState != DOWNLOAD_STOP) {
						LogUtils.i("线程" + mRecordFile.toString() + " 下载完毕, 目前剩余" + currentThread + "个线程");
						if (currentThread == 0) {
							mDownloadState = DOWNLOAD_STOP;
							mHandler.sendEmptyMessage(mFailed ? DOWNLOAD_FAILED : DOWLOAD_FINISH);
						}
					}
				}
				// Deleted after every ending (success, stop or failure), so the next run of this
				// range starts from zero.
				mRecordFile.delete();
				if (raDowFile != null) {
					try {
						raDowFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (raRecodFile != null) {
					try {
						raRecodFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
