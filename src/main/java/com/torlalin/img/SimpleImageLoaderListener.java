/*
 * An empty implementation of every IImageLoadingListener callback, so a subclass overrides only
 * the loading events it needs to handle.
 */
package com.torlalin.img;

import android.widget.ImageView;

/**
 * 简单图片加载监听器
 * 
 *
 */
public class SimpleImageLoaderListener implements ImageLoader.IImageLoadingListener {

	@Override
	public void onStart(ImageView view) {

	}

	@Override
	public void onLoading(int count, int current) {

	}
	
	@Override
	public void onFinish(ImageView view, String path) {

	}

	@Override
	public void OnFailed(int code, String errorMsg, ImageView ivHead) {

	}

}
