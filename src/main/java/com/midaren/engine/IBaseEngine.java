/*
 * Engines must receive the app context through init before they make requests.
 */
package com.midaren.engine;

import com.midaren.AppContext;

public interface IBaseEngine {
	void init(AppContext context);
}
