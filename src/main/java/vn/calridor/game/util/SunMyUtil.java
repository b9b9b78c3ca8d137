/*
 * Holds small shared helpers: a comparator that orders Integers from largest to smallest, and log
 * methods that write to the Android log only while debugMode is true.
 */
package vn.calridor.game.util;

import android.util.Log;

import java.util.Comparator;

public class SunMyUtil
{
	public static class DescendingComparator implements Comparator<Integer>
	{
		@Override
		public int compare(Integer lhs, Integer rhs) {
			if (lhs > rhs) return -1;
			if (lhs < rhs) return 1;
			return 0;
		}
	}
	
	public static boolean debugMode = false;
	public static final void log(String message, int priority)
	{
		if (debugMode)
			Log.println(priority, "yocity", message);
	}
	
	public static final void log(String tag, String message, int priority)
	{
		if (debugMode)
			Log.println(priority, tag, message);
	}
}
