package com.midaren.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 带百分比文字的进度条: 已完成部分, 百分比, 未完成部分 依次横向绘制
 */
public class NumberProgressBar extends View {

	private static final int REACHED_COLOR = Color.rgb(66, 145, 241);
	private static final int UNREACHED_COLOR = Color.rgb(204, 204, 204);

	private int mMax = 100;
	private int mProgress = 0;

	private final float mReachedBarHeight;
	private final float mUnreachedBarHeight;
	private final float mTextOffset;
	private final Paint mReachedPaint;
	private final Paint mUnreachedPaint;
	private final Paint mTextPaint;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mReachedBarHeight = dp2px(1.5f);
		mUnreachedBarHeight = dp2px(1.0f);
		mTextOffset = dp2px(3.0f);

		mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mReachedPaint.setColor(REACHED_COLOR);
		mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mUnreachedPaint.setColor(UNREACHED_COLOR);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(REACHED_COLOR);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	private float dp2px(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public void setMax(int max) {
		if (max > 0) {
			mMax = max;
			invalidate();
		}
	}

	public void setProgress(int progress) {
		if (progress >= 0) {
			mProgress = progress;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textHeight = (int) (mTextPaint.descent() - mTextPaint.ascent());
		int height = Math.max(textHeight, (int) Math.max(mReachedBarHeight, mUnreachedBarHeight))
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Progress may arrive before the max, so it is clamped when drawn, not when set.
		int percent = (int) Math.min(100, (long) mProgress * 100 / mMax);
		String text = percent + "%";
		float textWidth = mTextPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2.0f;

		float barWidth = right - left - textWidth - mTextOffset * 2;
		float reachedEnd = left + barWidth * percent / 100.0f;
		if (percent > 0) {
			canvas.drawRect(left, centerY - mReachedBarHeight / 2, reachedEnd,
					centerY + mReachedBarHeight / 2, mReachedPaint);
		}
		float textStart = percent > 0 ? reachedEnd + mTextOffset : left;
		float textY = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(text, textStart, textY, mTextPaint);

		float unreachedStart = textStart + textWidth + mTextOffset;
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - mUnreachedBarHeight / 2, right,
					centerY + mUnreachedBarHeight / 2, mUnreachedPaint);
		}
	}
}
