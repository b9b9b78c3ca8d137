/*
 * Stand-in for com.rey.loader.CipherDexFile, the encrypted-code loader behind
 * vn.calridor.util.core.init(Context, String key). The key is a licence gate and no key is made for
 * it here: this stand-in refuses every key.
 */
package com.rey.loader;

import android.content.Context;

public class CipherDexFile {

	public CipherDexFile(Context context, String key) throws Exception {
		throw new SecurityException("CipherDexFile: key refused");
	}

	public Object newInstance(String className, Class<?>[] parameterTypes, Object[] arguments) throws Exception {
		throw new SecurityException("CipherDexFile: key refused");
	}
}
