/*
 * Process-wide mutable lists of limit days and stations, null until some code assigns them.
 */
package com.midaren;

import com.midaren.entity.Station;

import java.util.List;

public class GlobalParams {
	public static List<String[]> limitDay;
	public static List<Station> stations;
}
