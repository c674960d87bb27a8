/*
 * Extends the base engine contract with an update check whose UpdateInfo result is passed to a
 * callback instead of being returned.
 */
package com.midaren.engine;

import com.midaren.entity.UpdateInfo;

public interface IOtherEngine extends IBaseEngine {

	/** 判断版本是否更新 */
	void checkAppUpdate(IEngineCallBack<UpdateInfo> callBack);

}
