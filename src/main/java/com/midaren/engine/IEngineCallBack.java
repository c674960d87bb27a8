/*
 * Asynchronous engine results arrive either as a typed value or as an error number and message.
 */
package com.midaren.engine;

public interface IEngineCallBack<T> {

	void onSucceed(T result);

	void onFailure(int errorNo, String strMsg);

}
