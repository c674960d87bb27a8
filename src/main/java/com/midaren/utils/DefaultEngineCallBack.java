/*
 * Base engine callback tied to a screen: it can raise the shared progress dialog when built,
 * closes it on either outcome, and turns failures into toasts. Subclasses get results only through
 * onRequestSucceed.
 */
package com.midaren.utils;

import android.app.Activity;

import com.midaren.engine.IEngineCallBack;

public abstract class DefaultEngineCallBack<T> implements IEngineCallBack<T> {

    private Activity context;

    /**
     * Shows the progress dialog by default, so create the callback just before the request is
     * sent.
     */
    public DefaultEngineCallBack(Activity context) {
        this(context, true);
    }

    public DefaultEngineCallBack(Activity context, boolean isShowDialog) {
        this.context = context;
        if (isShowDialog) {
            EduoUtils.showProgressDialog(context);
        }
    }

    @Override
    public final void onSucceed(T t) {
        EduoUtils.dismisDialog();
        onRequestSucceed(t);
    }

    protected abstract void onRequestSucceed(T t);

    @Override
    public void onFailure(int responseCode, String errMsg) {
        EduoUtils.dismisDialog();
        // Messages beginning with "服务器" show no toast at all. A failure without a message
        // (null errMsg) shows the network toast.
        if (errMsg == null || !errMsg.startsWith("服务器")) {
            // Example: "connect timed out" gets the network toast, while "bad token" is shown
            // after the error prefix.
            if (errMsg != null && !errMsg.contains("timed out")) {
                EduoUtils.showToast(context, "发生错误, 信息: " + errMsg);
            } else {
                EduoUtils.showToast(context, "联网失败, 请检查网络");
            }
        }
    }
}
