// Stand-in for kankan.wheel (Android Wheel) (not served by any registry): only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * The numbers minValue..maxValue; item 0 is minValue.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final int mMinValue;
	private final int mMaxValue;

	/** The context is unused: WheelView draws the texts itself. */
	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, mMaxValue - mMinValue + 1);
	}

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indexes still give numbers here, whereas the library returns null.
		return Integer.toString(mMinValue + index);
	}
}
