/*
 * Stand-in for legacy Google Analytics v1 (com.google.android.apps.analytics.GoogleAnalyticsTracker),
 * which no registry serves: the calls the SDK makes, keeping the page views it tracks instead of
 * sending them.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;

	private String accountId;
	private final List<String> pageViews = new ArrayList<String>();

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	/**
	 * Ignores dispatchPeriod, which the library uses to dispatch hits.
	 */
	public void start(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
	}

	public void trackPageView(String page) {
		pageViews.add(page);
	}

	public void stop() {
		accountId = null;
	}
}
