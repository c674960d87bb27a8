// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * The address at a coordinate.
 */
public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
	}

	private final LatLng mLocation;
	private final AddressComponent mAddressDetail;

	ReverseGeoCodeResult(ERRORNO error, LatLng location, AddressComponent addressDetail) {
		super(error);
		mLocation = location;
		mAddressDetail = addressDetail;
	}

	/** The coordinate that was looked up. */
	public LatLng getLocation() {
		return mLocation;
	}

	/** The address parts, or null when no address was found. */
	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}
}
