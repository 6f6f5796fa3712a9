/*
 * Sends a message to the android.util.Log method that matches the given priority, and uses INFO
 * for the two-argument form and for any other level.
 */
package com.solrelin.cls;

import android.util.Log;

public class Logger {
	
	public static void show(String TAG,String msg){
		show(TAG, msg, Log.INFO);
	}
	
	public static void show(String TAG,String msg,int level){
    	switch (level) {
			case Log.VERBOSE:
				Log.v(TAG, msg);
				break;
    		case Log.DEBUG:  
    			Log.d(TAG, msg);      
				break; 
			case Log.INFO:  
				Log.i(TAG, msg);      
				break;
			case Log.WARN:  
				Log.w(TAG, msg);      
				break; 
			case Log.ERROR:  
				Log.e(TAG, msg);      
				break; 
			default:
				Log.i(TAG, msg);      
				break;
    	}
       
  
    } 
}
