// Stand-in for kankan.wheel (Android Wheel) (not served by any registry): only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * The items of an array, shown with toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final T[] mItems;

	/** The context is unused: WheelView draws the texts itself. */
	public ArrayWheelAdapter(Context context, T[] items) {
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An out-of-range index throws here, whereas the library returns null.
		return String.valueOf(mItems[index]);
	}
}
