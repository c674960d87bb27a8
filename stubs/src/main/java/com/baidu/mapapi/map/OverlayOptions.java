// Stand-in for the Baidu Map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.map;

/**
 * Describes an overlay before it is added to the map.
 */
public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
