package com.midaren.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 翻页时带切换效果的 ViewPager. 适配器需通过 setObjectForPosition 登记每一页
 */
public class JazzyViewPager extends ViewPager {

	/**
	 * 切换效果
	 */
	public enum TransitionEffect {
		/** 离开的页面缩小, 进入的页面放大 */
		ZoomIn
	}

	/** 页面缩放的最小比例 */
	private static final float ZOOM_MIN = 0.5f;

	private TransitionEffect mEffect;
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/**
	 * 登记 position 位置的页面对象 (Fragment 或 View)
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	private View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		if (obj instanceof Fragment) {
			return ((Fragment) obj).getView();
		}
		if (obj instanceof View) {
			return (View) obj;
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.ZoomIn) {
			// position is the page on the left, position + 1 the one on the right; offset runs
			// from 0 to 1 as the right page comes in.
			zoom(findViewFromObject(position), 1 - offset);
			zoom(findViewFromObject(position + 1), offset);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/**
	 * @param visible
	 *            页面可见的比例 0~1
	 */
	private void zoom(View view, float visible) {
		if (view == null) {
			return;
		}
		float scale = ZOOM_MIN + (1 - ZOOM_MIN) * visible;
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setScaleX(scale);
		view.setScaleY(scale);
	}
}
