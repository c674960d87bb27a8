// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Result of an address search. The app starts none, so none is ever made.
 */
public class GeoCodeResult extends SearchResult {

	private GeoCodeResult() {
		super(ERRORNO.RESULT_NOT_FOUND);
	}
}
