// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Result of a public transport route search. The app starts none, so none is ever made.
 */
public class TransitRouteResult extends SearchResult {

	private TransitRouteResult() {
		super(ERRORNO.RESULT_NOT_FOUND);
	}
}
