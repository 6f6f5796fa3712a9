/*
 * Process-wide cache of display bitmaps keyed by path. getInstance creates the single instance
 * lazily and keeps the first Context it is given; later contexts are ignored. On a miss, get loads
 * through ImageTool and caches only non-null results, so failed loads are retried.
 */
package com.solrelin.cls;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public class DisplayBitmapCache {
	private  HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
	private Context context = null;
	private static DisplayBitmapCache instance =null;
	private DisplayBitmapCache(Context c){
		context = c;
		}
	
	public static synchronized DisplayBitmapCache getInstance(Context c)
	{
	if(instance==null)
	{
	instance=new  DisplayBitmapCache(c);
	
	}
	return instance;
	}
	public void set(String path,Bitmap bmp)
	{
		map.put(path, bmp);
	}
	public Bitmap get(String path)
	{
		Bitmap bmp = null;
		if(map.containsKey(path))
		{
			bmp = map.get(path);
		}else
		{
			bmp = ImageTool.getBigBitmapForDisplay(path,context);
			if(bmp!=null)
			{
				map.put(path, bmp);
			}
		}
		return bmp;
	}
	
}
