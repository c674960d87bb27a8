package com.midaren;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.midaren.entity.User;
import com.midaren.util.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torlalin.http.HttpUtil;
import com.torlalin.img.ImageLoader;

/**
 * 应用程序对象：进程启动时初始化网络和图片加载，并保存当前登录的用户。
 */
public class AppContext extends Application {

	/** 当前登录的用户，未登录时为null */
	private User user;
	/** 是否处于登录状态 */
	private boolean login;
	private LocationClient mLocClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// 引擎（com.midaren.engine）使用的http客户端
		HttpUtil.getInstance().init(this);
		// 界面显示网络图片使用的Universal Image Loader
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		// 标题栏、侧滑菜单使用的图片加载
		ImageLoader.getInstance().init(this, Constant.MIDAREN_DIR);
	}

	public boolean isLogin() {
		return login;
	}

	/**
	 * 标记为已登录。
	 */
	public void login() {
		login = true;
	}

	public User getLoginUser() {
		return user;
	}

	/**
	 * 保存登录用户；传入null表示注销。
	 */
	public void saveLoginInfo(User user) {
		this.user = user;
		this.login = user != null;
	}

	public void doLogin(User user) {
		saveLoginInfo(user);
	}

	public void doLogout() {
		saveLoginInfo(null);
	}

	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 进程共用的定位客户端，第一次调用时启动。每次定位的结果记录为当前位置。
	 */
	public LocationClient getLocClient() {
		if (mLocClient == null) {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location != null) {
						UIUtil.recordPosition(AppContext.this, location.getLatitude(), location.getLongitude(),
								location.getRadius(), location.getTime(), location.getCity());
					}
				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setProdName("yidianzc");
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
		return mLocClient;
	}
}
