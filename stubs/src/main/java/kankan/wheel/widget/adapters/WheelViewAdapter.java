// Stand-in for kankan.wheel (Android Wheel) (not served by any registry): only the members this app calls.
package kankan.wheel.widget.adapters;

/**
 * The items a WheelView shows, as texts.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * The library's interface declares getItem(int, View, ViewGroup) instead of this.
	 */
	CharSequence getItemText(int index);
}
