// Stand-in for the Baidu Location SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
