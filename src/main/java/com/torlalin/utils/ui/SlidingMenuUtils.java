/*
 * Builds left-side SlidingMenu instances attached to an activity's content and sized from the
 * screen width. Every initializer ends in initSlidingMenu(Activity, View, int), which sets the
 * geometry and shadow and picks a menu canvas transformer by mode. initSlidingMenuWithContent adds
 * a content transformer on top of that. The QQ variant uses zoom for both and removes the shadow.
 * The transformers are shared static instances, and the two translate transformers share the
 * interp easing curve.
 */
package com.torlalin.utils.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;

import com.torlalin.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.CanvasTransformer;

public class SlidingMenuUtils {

    /**
     * 缩放模式
     */
    public static final int SLIDING_CHANGED_MODE_ZOOM = 1;
    /**
     * 绘制模式
     */
    public static final int SLIDING_CHANGED_MODE_DRAW = 2;
    /**
     * 平移模式
     */
    public static final int SLIDING_CHANGED_MODE_TRANSLATE = 3;
    /**
     * 无特效模式
     */
    public static final int SLIDING_CHANGED_MODE_NONE = 0;

    public static SlidingMenu initSlidingMenu(Activity mActivity, int layoutId, int mode) {
        return initSlidingMenu(mActivity, View.inflate(mActivity, layoutId, null), mode);
    }

    public static SlidingMenu initSlidingMenu(Activity mActivity, View menuView, int mode) {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        SlidingMenu mSlidingMenu = new SlidingMenu(mActivity);
        mSlidingMenu.setMenu(menuView);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        // With a 1080-pixel-wide screen the menu is offset by 216 pixels and made 864 wide (216 *
        // 4, since the division runs first). Its shadow is 54 pixels wide.
        mSlidingMenu.setBehindOffset(width / 5);
        mSlidingMenu.setBehindWidth(width / 5 * 4);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setShadowWidth(width / 20);
        // set the fade degree of the shadow
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.attachToActivity(mActivity, SlidingMenu.SLIDING_CONTENT);
        // SLIDING_CHANGED_MODE_NONE and any unknown value match no case, so the menu is drawn
        // without a transformer.
        switch (mode) {
            case SLIDING_CHANGED_MODE_DRAW:
                mSlidingMenu.setBehindCanvasTransformer(mTransformerDraw);
                break;
            case SLIDING_CHANGED_MODE_TRANSLATE:
                mSlidingMenu.setBehindCanvasTransformer(mTransformerTranslate);
                break;
            case SLIDING_CHANGED_MODE_ZOOM:
                mSlidingMenu.setBehindCanvasTransformer(mTransformerZoom);
                break;
        }
        return mSlidingMenu;
    }

    /**
     * Unlike the other methods this is an instance method. It returns a menu attached to the
     * content with no menu view, mode, width or shadow set, so the caller must configure all of
     * them.
     */
    public SlidingMenu getSlidingMenu(Activity mActivity) {
        SlidingMenu mSlidingMenu = new SlidingMenu(mActivity);
        mSlidingMenu.attachToActivity(mActivity,
                SlidingMenu.SLIDING_CONTENT);
        return mSlidingMenu;
    }

    protected static CanvasTransformer mTransformerZoom = new CanvasTransformer() {

        @Override
        public void transformCanvas(Canvas canvas, float percentOpen) {
            // The scale grows from 0.75 when closed to 1.0 when fully open, so half open gives
            // 0.875. The pivot sits half a canvas width left of the canvas.
            float scale = (float) (percentOpen * 0.25 + 0.75);
            canvas.scale(scale, scale, -canvas.getWidth() / 2,
                    canvas.getHeight() / 2);
        }
    };

    protected static CanvasTransformer mTransformerDraw = new CanvasTransformer() {

        @Override
        public void transformCanvas(Canvas canvas, float percentOpen) {
            // Stretches the menu horizontally from its left edge, from zero width when closed to
            // full width when open.
            canvas.scale(percentOpen, 1, 0, 0);
        }
    };

    protected static CanvasTransformer mTransformerTranslate = new CanvasTransformer() {

        @Override
        public void transformCanvas(Canvas canvas, float percentOpen) {
            // The offset is the share of the eased progress not yet reached: a full canvas height
            // down when closed and none when open. At percentOpen 0.5 the curve gives 0.875, which
            // leaves the menu 0.125 of its height down.
            canvas.translate(0.0f, canvas.getHeight()
                    * (1 - interp.getInterpolation(percentOpen)));
        }
    };

    /**
     * Cubic ease-out, (t-1)^3+1, maps 0 to 0 and 1 to 1, rising fast and then slowing. Both
     * translate transformers read it only inside transformCanvas, so it is already initialized
     * when they first run.
     */
    protected static Interpolator interp = new Interpolator() {

        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t + 1.0f;
        }
    };

    public static SlidingMenu initSlidingMenuForQQ(Activity activity, View menuView) {
        SlidingMenu mSlidingMenu = initSlidingMenuWithContent(activity, menuView,
                SLIDING_CHANGED_MODE_ZOOM, SLIDING_CHANGED_MODE_ZOOM);
        // Removes the shadow that initSlidingMenu set.
        mSlidingMenu.setShadowDrawable(null);
        mSlidingMenu.setShadowWidth(0);
        return mSlidingMenu;
    }

    public static SlidingMenu initSlidingMenuForQQ(Activity activity, int layoutId) {
        return initSlidingMenuForQQ(activity, View.inflate(activity, layoutId, null));
    }

    public static SlidingMenu initSlidingMenuWithContent(Activity mActivity, int layoutId,
                                                         int mode, int contentMode) {
        return initSlidingMenuWithContent(mActivity, View.inflate(mActivity, layoutId, null), mode, contentMode);
    }

    public static SlidingMenu initSlidingMenuWithContent(Activity mActivity, View menuView,
                                                         int mode, int contentMode) {
        SlidingMenu mSlidingMenu = initSlidingMenu(mActivity, menuView, mode);
        // Black is the color seen in the area the content transformer leaves uncovered as it
        // shrinks, squeezes or moves the content.
        mSlidingMenu.setBackgroundColor(Color.BLACK);
        // Uses the same mode mapping as the menu switch, but applies it to the content canvas.
        // NONE or an unknown value adds no content transformer.
        switch (contentMode) {
            case SLIDING_CHANGED_MODE_DRAW:
                mSlidingMenu.setAboveCanvasTransformer(mContetnTransformerDraw);
                break;
            case SLIDING_CHANGED_MODE_TRANSLATE:
                mSlidingMenu.setAboveCanvasTransformer(mContetnTransformerTranslate);
                break;
            case SLIDING_CHANGED_MODE_ZOOM:
                mSlidingMenu.setAboveCanvasTransformer(mContetnTransformerZoom);
                break;
        }
        return mSlidingMenu;
    }

    protected static CanvasTransformer mContetnTransformerZoom = new CanvasTransformer() {

        @Override
        public void transformCanvas(Canvas canvas, float percentOpen) {
            // Shrinks the content from 1.0 when closed to 0.75 when open, about its left edge at
            // mid-height. Half open gives a scale of 0.875.
            float scale = (float) (1.0 - percentOpen * 0.25);
            canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
        }
    };

    /**
     * The reverse of the menu draw mode: full width at percentOpen 0, zero width when open.
     */
    protected static CanvasTransformer mContetnTransformerDraw = new CanvasTransformer() {

        @Override
        public void transformCanvas(Canvas canvas, float percentOpen) {
            canvas.scale(1 - percentOpen, 1, 0, 0);
        }
    };

    /**
     * The reverse of the menu translate mode: in place when closed, a full height down when open.
     */
    protected static CanvasTransformer mContetnTransformerTranslate = new CanvasTransformer() {

        @Override
        public void transformCanvas(Canvas canvas, float percentOpen) {
            canvas.translate(0.0f, canvas.getHeight()
                    * interp.getInterpolation(percentOpen));
        }
    };
}
