package com.fenrovex.misc;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.urc.R;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with AES under the app's validation key, which the backend shares.
 */
public final class CryptoUtil {

	private CryptoUtil() {
	}

	public static byte[] encrypt(String text) throws Exception {
		byte[] key = ApplicationBase.getAppResources().getString(R.string.validation_key).getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(text.getBytes("UTF-8"));
	}
}
