/*
 * Options for one ImageLoader URL load: resource ids for start, loading and failure images (0
 * means none), target size, corner and background mode.
 */
package com.torlalin.img;

/**
 * Img配置项
 * 
 *
 */
public class ImageLoadConfig {

	public int startImage;
	public int loadingImage;
	public int faildImage;

	public int height;
	public int width;
	public int corner;
	public boolean isBackground;
	public ImageLoader.IImageLoadingListener loadingListener;
	/** 使用ListView 时，滑动过程中记录的imageview对应的图片地址 */
	String url;

}
