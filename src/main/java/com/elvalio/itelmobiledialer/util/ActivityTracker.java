/*
 * A single flag works here, not a count, because Android pauses the activity that is leaving
 * before the next one resumes. volatile makes each write visible to other threads at once.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * Whether one of the app's activities is in the foreground: each activity reports its onResume
 * and onPause here.
 */
public final class ActivityTracker
{
	private static volatile boolean activityVisible;

	public static boolean isActivityVisible()
	{
		return activityVisible;
	}

	public static void activityResumed()
	{
		activityVisible = true;
	}

	public static void activityPaused()
	{
		activityVisible = false;
	}
}
