// Stand-in for kankan.wheel (Android Wheel) (not served by any registry): only the members this app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A picker showing the current item in the middle with two neighbours above and below. Dragging
 * up or down moves one item per row height; a tap above or below the middle row steps by one.
 */
public class WheelView extends View {

	/** rows shown: the current item and two on each side */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mItemHeight;
	private float mLastY;
	private boolean mMoved;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mItemHeight = (int) (mPaint.getTextSize() * 2);
	}

	/** Sets the items; the current item is kept, limited to the new item count. */
	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = Math.max(0, Math.min(mCurrentItem, adapter.getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Moves to the item (limited to the valid range) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// An out-of-range index is clamped to the nearest item here, whereas the library's
		// non-cyclic wheel ignores it and keeps the current item.
		index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			invalidate();
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/** Same as setCurrentItem(int): the wheel does not animate. */
	public void setCurrentItem(int index, boolean animated) {
		setCurrentItem(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getItemsCount(); i++) {
				textWidth = Math.max(textWidth, mPaint.measureText(mAdapter.getItemText(i).toString()));
			}
		}
		int width = (int) textWidth + mItemHeight + getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// the middle row between two lines
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
		if (mAdapter == null) {
			return;
		}
		float baseline = centerY - (mPaint.descent() + mPaint.ascent()) / 2;
		for (int row = -VISIBLE_ITEMS / 2; row <= VISIBLE_ITEMS / 2; row++) {
			int index = mCurrentItem + row;
			if (index >= 0 && index < mAdapter.getItemsCount()) {
				mPaint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(mAdapter.getItemText(index).toString(), centerX, baseline + row * mItemHeight, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mMoved = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// dragging up shows later items
			int steps = (int) ((mLastY - event.getY()) / mItemHeight);
			if (steps != 0) {
				mMoved = true;
				mLastY -= steps * mItemHeight;
				setCurrentItem(mCurrentItem + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				float offset = event.getY() - getHeight() / 2f;
				if (Math.abs(offset) > mItemHeight / 2f) {
					setCurrentItem(mCurrentItem + (offset > 0 ? 1 : -1));
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
