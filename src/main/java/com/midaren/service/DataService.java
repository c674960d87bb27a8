/*
 * Background service that keeps region data fresh through the car engine. It gets its four engines
 * from EngineFactory at construction and initializes them with the application in onCreate.
 * Regions are refreshed on every start command and again ten seconds after each system time
 * change. The time-change receiver and the handler share the UPDATE_REGIONS message code, and the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.midaren.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.midaren.AppContext;
import com.midaren.engine.ICarEngine;
import com.midaren.engine.IOrderEngine;
import com.midaren.engine.IOtherEngine;
import com.midaren.engine.IUserEngine;
import com.midaren.factory.EngineFactory;
import com.torlalin.utils.LogUtils;
import com.torlalin.utils.NetUtils;

public class DataService extends Service {

    protected EngineFactory mEngineFactory;
    protected ICarEngine mCarEngine;
    protected IOrderEngine mOrderEngine;
    protected IOtherEngine mOtherEngine;
    protected IUserEngine mUserEngine;
    private AppContext mAppContext;
    private final int UPDATE_REGIONS = 100;
    private long mProMillis;
    private SharedPreferences mSharedPreferences;

    /**
     * An interface with no entry in the properties file leaves its field null, and the matching
     * init call in onCreate then cannot run.
     */
    public DataService() {
        mEngineFactory = EngineFactory.getInstance();
        mCarEngine = mEngineFactory.getImpl(ICarEngine.class);
        mOrderEngine = mEngineFactory.getImpl(IOrderEngine.class);
        mOtherEngine = mEngineFactory.getImpl(IOtherEngine.class);
        mUserEngine = mEngineFactory.getImpl(IUserEngine.class);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new DataBinder, which declares no members.
        return new DataBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);

        registerReceiver(mTimeReceiver, filter);

        // The application object must be an AppContext or a subclass of it, or this cast throws.
        mAppContext = (AppContext) getApplication();
        mUserEngine.init(mAppContext);
        mCarEngine.init(mAppContext);
        mOrderEngine.init(mAppContext);
        mOtherEngine.init(mAppContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mTimeReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mSharedPreferences == null) {
            // BaseFragment uses the same preferences file name, so the service and the fragments
            // read and write one store.
            mSharedPreferences = getSharedPreferences("com.midaren", MODE_PRIVATE);
        }
        long updateTime = mSharedPreferences.getLong("regionsUpdateTime", 0);
        long currentTimeMillis = System.currentTimeMillis();
        long time = currentTimeMillis - updateTime;
        doUpdateRegions();
        // The refresh time is stored after every start, whether or not the network check let the
        // update run.
        mSharedPreferences.edit().putLong("regionsUpdateTime", System.currentTimeMillis())
                .commit();
        return super.onStartCommand(intent, flags, startId);
    }

    private void doUpdateRegions() {
        // When no network is available, the update is skipped and not retried here.
        if (NetUtils.checkNetWork(this)) {
            mCarEngine.eduoRegions();
        }
    }

    public class DataBinder extends Binder {

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_REGIONS:
                    doUpdateRegions();
                    break;
            }
        }
    };

    private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("time changed");
            // Each time change queues another delayed message, so several quick changes lead to
            // several refreshes.
            mHandler.sendEmptyMessageDelayed(UPDATE_REGIONS, 10 * 1000);
        }
    };

}
