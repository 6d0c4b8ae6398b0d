/*
 * Reports whether an active network is connected. The context-taking form stores the application
 * context in a static field that the no-argument form then reuses.
 */
package com.jalnerix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
	
	private static Context appContext;
	
	/**
	 * Also keeps the application context for the no-argument form.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// The application context is kept instead of the caller's, so the static field never holds
		// on to an activity.
		appContext = context.getApplicationContext();
		return isNetworkAvailable();
	}
	
	/**
	 * Uses the context kept by the first form, so that one must have run once; before that it
	 * answers false.
	 */
	public static boolean isNetworkAvailable() {
		if (appContext == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which is read as
		// unavailable.
		return info != null && info.isConnected();
	}
}
