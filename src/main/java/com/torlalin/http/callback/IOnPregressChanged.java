package com.torlalin.http.callback;

import java.io.File;

/**
 * 用于控制下载过程的进度以及下载完成 接口
 * 
 *
 */
public interface IOnPregressChanged {

	/**
	 * 进度改变时回调 (相对线程)
	 * 
	 * @param progress
	 */
	void onProgressChanged(int progress);

	/**
	 * 完成时的回调 (相对线程)
	 */
	void onFinish(File file);

	/**
	 * 设置最大值的回调 (相对线程)
	 */
	void setMax(int max);

}
