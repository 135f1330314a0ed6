package com.fenrovex.base;

import android.app.Application;

/**
 * This instance lives for the duration of the process and is ideally
 * the place to initialize the application.
 */
public class ApplicationBase extends Application {
	
	@Override
	public void onCreate() {
		// Android requires the superclass onCreate to be called before any setup here.
		super.onCreate();
	}
}
