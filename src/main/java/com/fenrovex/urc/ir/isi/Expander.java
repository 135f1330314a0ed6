/*
 * Lazily created singleton exposing the native "isi" library's IR lookups by device and key.
 * loadNativeLibrary must run before any native call.
 */
package com.fenrovex.urc.ir.isi;

import com.fenrovex.urc.remote.action.URCIRAction;

public class Expander {
	
	private static Expander instance = null;

	public static void loadNativeLibrary() {
		System.loadLibrary("isi");
	}
	
	public static synchronized Expander getInstance() {
		if (instance == null) {
			instance = new Expander();
		}
		return instance;
	}
	
	public native URCIRAction expand(int device, int key);
	public native int deviceCategory(int device);
	public native boolean haveKey(int device, int key);

}
