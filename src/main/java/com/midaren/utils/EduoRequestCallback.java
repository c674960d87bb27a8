/*
 * Adapts JSON HTTP responses to an engine callback: transport failures, and responses whose errno
 * differs from ResultObj.OK, become onFailure calls, while accepted responses go to the subclass's
 * handleSucceed, which reports its parsed result through callSucceed. With a null engine callback,
 * results are dropped.
 */
package com.midaren.utils;

import com.midaren.config.ResultObj;
import com.midaren.engine.IEngineCallBack;
import com.torlalin.http.callback.JsonHttpRequestCallBack;

import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

public abstract class EduoRequestCallback extends JsonHttpRequestCallBack {

    protected IEngineCallBack mEngineCallBack;

    public EduoRequestCallback(IEngineCallBack callback) {
        this.mEngineCallBack = callback;
    }

    @Override
    public void onFailed(int errorCode, Throwable errorMsg, int requestCode) {
        // Compares exact classes, so subclasses of these exceptions skip reconnection(); the
        // failure is reported in every case.
        if (errorMsg.getClass() == SocketTimeoutException.class || errorMsg.getClass() == HttpHostConnectException.class) {
            reconnection();
        }
        if (mEngineCallBack != null) {
            mEngineCallBack.onFailure(requestCode, errorMsg.getMessage());
        }
    }

    @Override
    public final void onSucceed(JSONObject json, Header[] headers, int requestCode) {
        EduoUtils.dismisDialog();
        if (isOk(json)) {
            handleSucceed(json, headers, requestCode);
        } else {
            if (mEngineCallBack != null) {
                mEngineCallBack.onFailure(requestCode, getErrStr(json));
            }
        }
    }

    public void callSucceed(Object obj) {
        if (mEngineCallBack != null) {
            mEngineCallBack.onSucceed(obj);
        }
    }

    public boolean isOk(JSONObject json) {
        // optInt yields 0 when errno is absent or not numeric, so a missing field counts as
        // success only if ResultObj.OK is 0.
        return json.optInt("errno") == ResultObj.OK;
    }

    public String getErrStr(JSONObject json) {
        // optString yields an empty string when errstr is absent, so the failure message is empty
        // rather than null.
        return json.optString("errstr");
    }

    public abstract void handleSucceed(JSONObject json, Header[] headers, int requestCode);

}
