/*
 * A singleton that loads bitmaps from resources, local files or URLs into ImageViews and caches
 * them in a byte-sized LruCache keyed by resource id string or absolute path. For a URL, the last
 * path segment names a file under DIR. If that file exists and no download of it is running, it is
 * decoded according to the config. Otherwise FileHttpRequestCallback downloads it, and completion
 * calls loadImage again to decode it. As a ListView scroll listener, it parks URL requests during
 * fling and replays them when scrolling settles. getInstance creates the cache, and init supplies
 * the Context used for decoding and toasts.
 */
package com.torlalin.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.torlalin.http.HttpUtil;
import com.torlalin.http.callback.FileHttpRequestCallback;
import com.torlalin.utils.LogUtils;
import com.torlalin.utils.MemoryManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;

/**
 * 简单的图片加载工具。可单独作为工具类使用。
 * 
 *
 */
public class ImageLoader implements OnScrollListener {

	/**
	 * Created by the first getInstance call.
	 */
	private static ImageLoader mImageLoader;
	/**
	 * Set only by init. Resource decoding, zooming and toasts depend on it.
	 */
	private static Context mContext;

	/**
	 * 每一个占用的单位为一个字节
	 */
	static LruCache<String, Bitmap> mMemoryCache;
	private final String TAG = getClass().getSimpleName();
	/** 默认保存位置 */
	String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TorlaLin-ImageLoader/";
	private HttpUtil client;
	/**
	 * Last state reported to onScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE.
	 */
	private int scrollState;

	/**
	 * URLs with a download in flight. While a URL is listed, an existing file at its path is not
	 * treated as ready.
	 */
	protected List<String> loading = new LinkedList<String>();
	/**
	 * Views parked during fling, each with its config carrying the URL. One entry per view, so a
	 * newer request for the same view replaces the older one.
	 */
	protected Map<ImageView, ImageLoadConfig> mWaitingLoad = new HashMap<ImageView, ImageLoadConfig>();

	private ImageLoader() {
	}

	/**
	 * 获取图片下载路径
	 * 
	 * @return
	 */
	public String getDIR() {
		return DIR;
	}

	/**
	 * 设置图片下载路径
	 * 
	 * @param dIR
	 * @return
	 */
	public ImageLoader setDIR(String dIR) {
		// Unlike init, this adds no trailing slash. Paths are built as DIR plus file name.
		DIR = dIR;
		return this;
	}

	public static ImageLoader getInstance() {

		if (mImageLoader == null) {
			mImageLoader = new ImageLoader();

			// 为Cache 分配内存空间
			int cacheSize = (int) (MemoryManager.getAppAvailableMemorySize() / 5);
			cacheSize = cacheSize > 0 ? cacheSize : 1024 * 1024 * 8;
			mMemoryCache = new ImageCache(cacheSize);
		}
		return mImageLoader;
	}

	/**
	 * 带缓存大小的初始化
	 * 
	 * @param context
	 * @param dir
	 *            图片缓存路径
	 * @param size
	 *            内存缓存数量
	 */
	public void init(Context context, String dir, int size) {
		if (context == null) {
			throw new RuntimeException("context 不能为null");
		}
		mContext = context;
		// Keeps DIR joinable; for example "/sdcard/img" becomes "/sdcard/img/".
		if (!dir.endsWith("/")) {
			dir += "/";
		}
		DIR = dir;
		// A new cache starts empty; a size of 0 or less keeps the current cache.
		if (size > 0) {
			mMemoryCache = new ImageCache(size);
		}
	}

	/**
	 * 不带缓存大小配置的初始化方法
	 * 
	 * @param context
	 * @param dir
	 */
	public void init(Context context, String dir) {
		init(context, dir, (int) MemoryManager.getAppAvailableMemorySize() / 5);
	}

	/**
	 * A different bitmap stored under an existing key makes ImageCache.entryRemoved recycle the
	 * old one.
	 */
	public void put(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	// 将图片转为Bitmap 保存在内存中

	public void loadImage(int resId, ImageView iv) {

		// Resource ids are keyed as their decimal string; for example, id 42 uses "42".
		Bitmap bitmap = mMemoryCache.get(resId + "");
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
			iv.setImageBitmap(bitmap);
			put(resId + "", bitmap);
		}
	}

	/**
	 * 加载缩放后的图片
	 */
	public void loadImageWithZoom(int resId, ImageView iv, int width, int height) {
		Bitmap bitmap = mMemoryCache.get(resId + "");
		if (bitmap != null) {
			// The zoomed copy is not cached: the cached bitmap may be on screen elsewhere, and put
			// would recycle it. The next call zooms the cached image again.
			bitmap = ImageUtils.imgZoom(mContext, bitmap, width, height);
			iv.setImageBitmap(bitmap);
		} else {
			// On a miss, the zoomed bitmap is cached under the plain resource key, so a later
			// loadImage(resId) gets the zoomed version.
			bitmap = ImageUtils.imgZoom(mContext, resId, width, height);
			iv.setImageBitmap(bitmap);
			put(resId + "", bitmap);
		}
	}

	public void loadImageWithZoom(int resId, ImageView iv, float scale) {
		Bitmap bitmap = mMemoryCache.get(resId + "");
		if (bitmap != null) {
			bitmap = ImageUtils.imgZoom(mContext, bitmap, scale);
			iv.setImageBitmap(bitmap);
		} else {
			bitmap = ImageUtils.imgZoom(mContext, resId, scale);
			iv.setImageBitmap(bitmap);
			put(resId + "", bitmap);
		}
	}

	public void loadImage(String path, ImageView iv) {

		loadImage(new File(path), iv);
	}

	// 这里如果非常多的话可以直接使用一整个线程池来进行操作 + 添加一个优先队列,过滤器

	public void loadImage(File file, ImageView iv) {
		// Keyed by absolute path, the same key that downloaded URL images use under DIR.
		Bitmap bitmap = mMemoryCache.get(file.getAbsolutePath());
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		iv.setImageBitmap(bitmap);
		// Storing a cache hit again under its own key does not recycle it, because entryRemoved
		// skips identical values.
		put(file.getAbsolutePath(), bitmap);
	}

	public void loadImageWithZoom(File file, ImageView iv, int width, int height) {
		Bitmap bitmap = mMemoryCache.get(file.getAbsolutePath());
		boolean decoded = bitmap == null;
		if (decoded) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		// Zooming runs on every call, even on a cache hit; only the zoomed result is displayed.
		bitmap = ImageUtils.imgZoom(mContext, bitmap, width, height);
		iv.setImageBitmap(bitmap);
		// Only a freshly decoded file is cached; a cached bitmap may be on screen elsewhere.
		if (decoded) {
			put(file.getAbsolutePath(), bitmap);
		}
	}

	/**
	 * 按比例缩放图片
	 * 
	 * @param file
	 * @param iv
	 * @param scale
	 */
	public void loadImageWithZoom(File file, ImageView iv, float scale) {
		Bitmap bitmap = mMemoryCache.get(file.getAbsolutePath());
		boolean decoded = bitmap == null;
		if (decoded) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		bitmap = ImageUtils.imgZoom(mContext, bitmap, scale);
		iv.setImageBitmap(bitmap);
		// Only a freshly decoded file is cached; a cached bitmap may be on screen elsewhere.
		if (decoded) {
			put(file.getAbsolutePath(), bitmap);
		}
	}

	/**
	 * 加载图片from服务网
	 * 
	 * @param url
	 * @param ivHead
	 * @return
	 */
	public boolean loadImage(String url, ImageView ivHead, ImageLoadConfig config) {
		String path = DIR + url.substring(url.lastIndexOf("/") + 1);
		File file = new File(path);
		IImageLoadingListener loadingListener = config.loadingListener;
		try {
			// 快速加载本地图片
			if (file.exists() && !loading.contains(url)) {
				if (loadingListener != null) {
					// The listener hears onFinish before the decode below runs.
					config.loadingListener.onFinish(ivHead, path);
				}
				loadImageWithConfig(ivHead, config, path, file);
				return true;
			}
		} catch (Throwable e) {
			// 捕获错误
			if (file.exists()) {
				// A file that fails to decode is deleted, so a later call downloads it again.
				file.delete();
			}
			if (config != null && config.faildImage != 0) {
				loadImage(config.faildImage, ivHead);
			}
			return false;
		}

		// 滑动中，记录到 mWaitingLoad 等待加载
		if (checkScrollState(url, ivHead, config)) {
			// Parked during fling; it reports false because nothing was loaded yet.
			return false;
		}

		// 如果没有SD卡的时候， 不加载网络图片
		if (!MemoryManager.externalMemoryAvailable()) {
			// With no external storage, nothing is downloaded, because the file must live under
			// DIR.
			Toast.makeText(mContext, "SD卡不可用", Toast.LENGTH_LONG).show();
			return false;
		}

		requestNet(url, ivHead, config, path, file, loadingListener);
		return true;
	}

	/**
	 * 检查 listView的滑动状态. 当处于惯性滑动状态时， 将ivHead添加进map ,暂缓 http加载图片的任务，减小cpu占用
	 * 
	 * @param url
	 * @param ivHead
	 * @param config
	 * @return 返回true代表 在ListView滑动，此时需要Hold住加载，不进行网络连接
	 */
	private boolean checkScrollState(String url, ImageView ivHead, ImageLoadConfig config) {
		LogUtils.i("当前的 滑动状态为 : " + scrollState);

		// 处于惯性滑动状态时
		if (scrollState == SCROLL_STATE_FLING) {
			if (config != null) {
				if (config.loadingImage != 0) {
					loadImage(config.loadingImage, ivHead);
				}
				config.url = url;
			} else {
				config = new ImageLoadConfig();
			}
			// Stored with the URL so onScrollStateChanged can replay it through loadImage.
			mWaitingLoad.put(ivHead, config);
			return true;
		}
		return false;
	}

	/**
	 * 根据传入的配置配置加载图片
	 * 
	 * @param ivHead
	 * @param config
	 * @param path
	 * @param file
	 */
	private void loadImageWithConfig(ImageView ivHead, ImageLoadConfig config, String path, File file) {
		int width = config.width;
		int height = config.height;
		int corner = config.corner;
		// A cached bitmap wins regardless of config. Whatever version of this path was cached
		// first, rounded or zoomed, is reused for later configs.
		Bitmap bitmap = mMemoryCache.get(file.getAbsolutePath());
		if (bitmap != null) {
			if (config.isBackground) {
				ivHead.setBackground(new BitmapDrawable(bitmap));
			} else {
				ivHead.setImageBitmap(bitmap);
			}
		} else
		//  缓存图片 
		if (height > 0 && width > 0) {
			if (corner > 0) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				// Zoomed first, then rounded; the rounded result is cached under the path.
				bitmap = ImageUtils.toRoundCorner(ImageUtils.imgZoom(mContext, bitmap, width, height), corner);
				ivHead.setImageBitmap(bitmap);
				put(file.getAbsolutePath(), bitmap);
			} else {
				loadImageWithZoom(file, ivHead, width, height);
			}

		} else if (corner > 0) {
			// Corner without a size: the full-size decode is rounded and cached.
			bitmap = ImageUtils.toRoundCorner(BitmapFactory.decodeFile(path), corner);
			ivHead.setImageBitmap(bitmap);
			put(file.getAbsolutePath(), bitmap);
		} else {
			// No size and no corner: a plain decode through the cache.
			loadImage(path, ivHead);
		}
	}

	/**
	 * 请求网络下载
	 * 
	 * @param url
	 * @param ivHead
	 * @param config
	 * @param path
	 * @param file
	 * @param loadingListener
	 */
	protected void requestNet(final String url, final ImageView ivHead, final ImageLoadConfig config, final String path,
			final File file, final IImageLoadingListener loadingListener) {
		if (client == null) {
			client = HttpUtil.getInstance();
		}
		// Listed before the request is sent. A second call for the same URL in the meantime starts
		// another download and adds another entry; each completion or failure removes one.
		loading.add(url);
		client.sendGet(url, 0, new FileHttpRequestCallback(file) {
			// These overrides replace the base setMax and onProgressChanged, so the content length
			// from start() lands here and goes to the listener.
			private int max;
			boolean isFirst = true;

			@Override
			public void onSucceed(File file, Header[] headers, int requestflag) {
				Log.i(TAG, "图片加载完成, 路径: " + path);
				// Removed before calling loadImage again, so that call sees the file as ready and
				// decodes it instead of downloading it again.
				loading.remove(url);
				loadImage(url, ivHead, config);
				if (loadingListener != null) {
					loadingListener.onFinish(ivHead, path);
				}
			}

			@Override
			public void onProgressChanged(int progress) {
				if (isFirst && config != null && config.loadingImage != 0) {
					loadImage(config.loadingImage, ivHead);
				}
				if (loadingListener != null) {
					loadingListener.onLoading(max, progress);
				}
			}

			@Override
			public void setMax(int max) {
				this.max = max;
			}

			@Override
			public void onFailed(int code, Throwable e, int requestflag) {
				Log.i(ImageLoader.class.getSimpleName(), "图片加载失败, 原因: " + e);
				// Removing the URL lets a later call retry the download.
				loading.remove(url);
				if (config != null && config.faildImage != 0) {
					loadImage(config.faildImage, ivHead);
				}
				if (loadingListener != null) {
					loadingListener.OnFailed(code, e.getMessage(), ivHead);
				}
			}
		});
		// The start image and onStart apply only when a listener is set, and only after sendGet
		// has returned.
		if (loadingListener != null) {
			if (config != null && config.startImage != 0) {
				loadImage(config.startImage, ivHead);
			}
			loadingListener.onStart(ivHead);
		}
	}

	public static interface IImageLoadingListener {

		void onStart(ImageView view);

		/**
		 * 加载进度
		 * 
		 * @param count
		 * @param current
		 */
		void onLoading(int count, int current);

		void onFinish(ImageView view, String path);

		void OnFailed(int code, String errorMsg, ImageView ivHead);
	}

	/**
	 * 返回ListView滑动监听器
	 * 
	 * @return
	 */
	public AbsListView.OnScrollListener getOnScrollListener() {
		// The singleton itself must be registered on the ListView for fling parking to take
		// effect.
		return this;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		LogUtils.i("当前的 滑动状态为 : " + scrollState);
		switch (scrollState) {
		// 处于惯性滑动状态时，暂不加载
		case OnScrollListener.SCROLL_STATE_FLING:
			break;

		// 处于停止或触摸滑动状态时，加载等待中的图片
		case OnScrollListener.SCROLL_STATE_IDLE:
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		default:
			// Each parked view goes back through loadImage with its saved URL and config, which
			// may now start a download.
			Iterator<Entry<ImageView, ImageLoadConfig>> iterator = mWaitingLoad.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<ImageView, ImageLoadConfig> entry = iterator.next();
				ImageLoadConfig config = entry.getValue();
				loadImage(config.url, entry.getKey(), config);
			}
			// The state is not fling here, so replays cannot park again and the map is not changed
			// during iteration. Clearing it afterwards drops every replayed entry.
			mWaitingLoad.clear();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	static class ImageCache extends LruCache<String, Bitmap> {
		public ImageCache(int maxSize) {
			super(maxSize);
			LogUtils.i("image cache size : " + Formatter.formatFileSize(mContext, maxSize));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per bitmap; for example, a 100×100 ARGB_8888 image has 400 row bytes × 100
			// rows = 40,000.
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			// Evicted or replaced bitmaps are recycled, so none may stay on screen after it leaves
			// the cache. Putting the same bitmap again does not take it out.
			if (oldValue != null && oldValue != newValue && !oldValue.isRecycled()) {
				LogUtils.i("释放bitmap: " + oldValue.getRowBytes() * oldValue.getHeight());
				oldValue.recycle();
			}
		}
	}
}
