/*
 * Uploads the locally stored authentication images on a background thread, one blocking POST per
 * record, then submits the returned remote addresses in one request. onStartCommand resets count
 * and walks the records from AuthInfoManager. Each success response stores its image URL on the
 * matching record and advances count. At four, handleSuccess reads records 0 to 3, sends their
 * addresses with the async client and writes the uploaded status to shared preferences. count is
 * the only state carried between callbacks.
 */
package com.midaren.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.midaren.business.AuthInfoManager;
import com.midaren.config.Consts;
import com.midaren.config.ResultObj;
import com.midaren.entity.AuthInfoEntity;
import com.midaren.entity.EnumAuthImgUploadStatus;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.util.JsonUtil;
import com.midaren.util.LogUtil;
import com.midaren.util.UIUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传认证文件到服务器的Service类
 */
public class ServiceFileUpload extends BaseService{

    AuthInfoManager manager;
    private SyncHttpClient syncClient;
    /**
     * Counts success callbacks in the current run; failures never advance it.
     */
    int count = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = AuthInfoManager.getInstance(this);
        // Uploads use the blocking client, so each POST in the loop finishes before the next one
        // starts.
        syncClient = adapter.getSyncClient();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on a new thread to keep the blocking uploads off the main thread. Each start
        // request launches another loop and resets count.
        new Thread(new Runnable() {

            @Override
            public void run() {
                count = 0;
                AuthInfoEntity[] auths = manager.getAuthsArray();
                for (AuthInfoEntity e : auths) {
                    if (e != null) {
                        try {
                            // An exception on one record is logged, and the loop moves on to the
                            // next record.
                            uploadFile(e);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Log.e("ServiceFileUpload", String.valueOf(e1.getMessage()));
                        }
                    }
                }

            }

        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 上传图片到服务器上
     *
     * @param e
     * @throws Exception
     */
    private void uploadFile(AuthInfoEntity e) throws Exception {
        // A missing or empty file is skipped with a message and produces no callback, so it never
        // advances count.
        File f = new File(e.getFileLocation());
        if (f.exists() && f.length() > 0) {
            String pathurl = Consts.getBaseURL(this)
                    + "/client/http/member.php";
            RequestParams params = new RequestParams();
            params.add("item", "uploadfile");
            params.put("file", f);
            // The record's type goes to the response handler, and handleSuccess finds the record
            // by flagRequest through manager.find.
            syncClient.post(pathurl, params, new AppHttpResponseHandler(
                        adapter, this,e.getType()));
        } else {
            UIUtil.showMsg(this, "文件不存在");
        }
    }

    @Override
    public boolean handleSuccess(int statusCode, Header[] headers, JSONObject response, int flagRequest) {
        // The URL is stored only when errno equals ResultObj.OK and content is non-empty. The
        // first element is saved on the record found by flagRequest.
        if (response.optInt("errno") == ResultObj.OK) {
            JSONArray array = response.optJSONArray("content");
            if (array != null && array.length() > 0) {
                String imgurl = array.optString(0);
                Log.v("ServiceFileUpload", "图片的服务器端地址：" + imgurl);
                AuthInfoEntity entity = manager.find(flagRequest);
                entity.setRemoteFileAddress(imgurl);
                manager.save(flagRequest);
            }
        }else{
            UIUtil.showMsg(this, "发生错误，错误信息是"
                    + JsonUtil.tryToString(response, "errstr"));
        }
        // 此处将图片信息提交给后台服务器
        count ++;
        if(count == 4){
            AuthInfoManager manager = AuthInfoManager.getInstance(mAppContext);
            // Records 3, 2, 1 and 0 fill photo1, photo2, photo4 and photo5.
            String photo1 = manager.find(3).getRemoteFileAddress();
            String photo2 = manager.find(2).getRemoteFileAddress();
            String photo4 = manager.find(1).getRemoteFileAddress();
            String photo5 = manager.find(0).getRemoteFileAddress();
            LogUtil.v("ServiceFileUpload", "img url" + photo1);
            LogUtil.v("ServiceFileUpload", "img url" + photo2);
            LogUtil.v("ServiceFileUpload", "img url" + photo4);
            LogUtil.v("ServiceFileUpload", "img url" + photo5);
            String  path = Consts.getBaseURL(this) + "/client/http/member.php";
            RequestParams params = new RequestParams();
            params.add("item", "newUpApprove");
            params.add("photo1", photo1);
            params.add("photo2", photo2);
            params.add("photo4", photo4);
            params.add("photo5", photo5);
            // This request uses the asynchronous client, so the code after it runs before the
            // response arrives.
            client.get(path, params, new AppHttpResponseHandler(adapter,
                    new HttpResponseCallBack() {

                        @Override
                        public boolean handleSuccess(int statusCode,
                                                     Header[] headers, JSONObject response, int flagRequest) {
                            try {
                                // errno is read as a string and compared with a fixed code; both
                                // branches only show a message.
                                if (!response.optString("errno", "")
                                        .equals("2000")) {
                                    UIUtil.showMsg(mAppContext, "认证发生错误 : "
                                            + response.optString("errstr", ""));
                                } else {
                                    UIUtil.showMsg(mAppContext,
                                            "认证信息提交成功, 请耐心等待审核");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }

                        @Override
                        public boolean handleFailure(int statusCode,
                                                     Header[] headers, String responseBody, Throwable throwable, int flagRequest) {
                            LogUtil.v("ServiceFileUpload", "arg2 + " + responseBody);
                            return false;
                        }
                    }));
            // 状态记录
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // The status is written as soon as the request is sent, whatever its outcome.
            editor.putInt("KEY_PREF_AUTHIMG_UPLOAD_STATUS",
                    EnumAuthImgUploadStatus.UPLOADED.getEnumCode());
            editor.commit();
        }
        return true;
    }

    @Override
    public boolean handleFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable, int flagRequest) {
        // Shows and logs the body and exception but leaves count unchanged.
        UIUtil.showMsg(this, "发生错误，错误信息 arg2:" + responseBody + " 异常：" + throwable.toString());
        Log.v("ServiceFileUpload","发生错误，错误信息 arg2:" + responseBody + " 异常：" + throwable.toString());
        return true;
    }

}
