// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.map;

/**
 * Describes an overlay before it is added to the map.
 */
public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
