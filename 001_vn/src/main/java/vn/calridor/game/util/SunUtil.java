package vn.calridor.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;

public class SunUtil
{
	public static boolean debugMode = false;

	public static final void log(String str, int type)
	{
		if (debugMode)
		{
			Log.println(type, "yocity", str);
		}
	}

	public static final void log(String tag, String str, int type)
	{
		if (debugMode)
		{
			Log.println(type, tag, str);
		}
	}

	public static Bitmap getBitmapFromAsset(Context context, String strName, float fScare)
	{
		InputStream ims = null;
		try
		{
			ims = context.getAssets().open(strName);
			Bitmap tmp = BitmapFactory.decodeStream(ims);
			if (fScare <= 0)
				fScare = 1f;
			return Bitmap.createScaledBitmap(tmp, (int) (tmp.getWidth() * fScare), (int) (tmp.getHeight() * fScare),
					true);
		}
		catch (IOException ex)
		{
		}
		finally
		{
			if (ims != null)
			{
				try
				{
					ims.close();
				}
				catch (IOException ex1)
				{
				}
				ims = null;
			}
		}
		return null;
	}

	public static Bitmap getBitmapFromPackage(Class clazz, String strName, float fScare)
	{
		InputStream ims = null;
		ims = clazz.getResourceAsStream(strName);
		if (ims == null)
			return null;
		Bitmap tmp = BitmapFactory.decodeStream(ims);
		if (fScare <= 0)
			fScare = 1f;
		
		try
		{
			ims.close();
		}
		catch (IOException ex1)
		{
			ims = null;
		}
		
		return Bitmap.createScaledBitmap(tmp, (int) (tmp.getWidth() * fScare), (int) (tmp.getHeight() * fScare),
				true);
	}

	public static class DescendingComparator implements Comparator<Integer>
	{

		public int compare(Integer lhs, Integer rhs)
		{
			if (lhs > rhs)
			{
				return -1;
			}
			else if (lhs < rhs)
			{
				return 1;
			}
			else
				return 0;
		}

	}
}
