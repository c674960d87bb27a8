/*
 * Loads the native PatchClient library when the class initializes, and exposes its patch call.
 */
package com.torlalin.jni;

public class PatchClient {

	static {
		System.loadLibrary("PatchClient");
	}

	public static native int applyPatchToOldApk(String oldApkPath,
			String newApkPath, String patchPath);
}
