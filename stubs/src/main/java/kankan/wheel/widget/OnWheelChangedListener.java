// Stand-in for kankan.wheel (Android Wheel) (not served by any registry): only the members this app calls.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	/** Called when the wheel's current item changes from oldValue to newValue (item indexes). */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
