/*
 * Decodes response bytes into a Bitmap.
 */
package com.fenrovex.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image answers.
 */
public class BitmapParser implements WebRequest.Parser<Bitmap> {

	@Override
	public Bitmap parse(byte[] data) {
		// Undecodable bytes give null.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
