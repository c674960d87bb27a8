/*
 * Holds text form fields and file fields in two maps, each created on its first put; until then
 * the getters return null, which RunOnRequestNet checks before building a multipart body. Putting
 * an existing key replaces its value. clear empties both maps but keeps them, and the
 * package-private setters swap in a caller's map directly.
 */
package com.torlalin.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RequestParam {

	private Map<String, String> mParams;
	private Map<String, File> mFileParams;

	public Map<String, String> getParams() {
		return mParams;
	}

	void setParams(Map<String, String> params) {
		mParams = params;
	}

	public Map<String, File> getFileParams() {
		return mFileParams;
	}

	void setFileParams(Map<String, File> fileParams) {
		mFileParams = fileParams;
	}

	public void put(String key, String value) {
		if (mParams == null)
			mParams = new HashMap<String, String>();
		mParams.put(key, value);
	}

	public void put(Map<String, String> params) {
		if (mParams == null)
			mParams = new HashMap<String, String>();
		mParams.putAll(params);
	}

	public void put(String key, File file) {
		if (mFileParams == null)
			mFileParams = new HashMap<String, File>();
		mFileParams.put(key, file);
	}

	public void clear() {
		if (mFileParams != null) {
			mFileParams.clear();
		}
		if (mParams != null) {
			mParams.clear();
		}
	}

}
