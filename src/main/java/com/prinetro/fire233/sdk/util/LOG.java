/*
 * Gates calls to android.util.Log behind one process-wide threshold, LOG_LEVEL, which both
 * setLogLevel overloads change and every v/d/i/w/e overload reads. A message prints only when its
 * level number is at least the threshold. With the default DEBUG (3), a v call (2) is dropped
 * while d through e pass. The level numbers match those of android.util.Log.
 */
package com.prinetro.fire233.sdk.util;

import android.text.TextUtils;
import android.util.Log;

public class LOG {
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	/**
	 * Public and writable, so code may set any int directly; values outside 2 to 6 make
	 * getCurrentLogLevelString return an empty string.
	 */
	public static int LOG_LEVEL = DEBUG;
	private static final String TAG = "SDK utils LOG";
	/**
	 * Matching is exact and case-sensitive. An unrecognised non-empty string keeps the old level
	 * but is still logged, and null or empty does nothing.
	 */
	public static void setLogLevel(String logLevelString){
		if(!TextUtils.isEmpty(logLevelString)){
			if("VERBOSE".equals(logLevelString)){
				LOG_LEVEL = VERBOSE;
			}else if("DEBUG".equals(logLevelString)){
				LOG_LEVEL = DEBUG;
			}else if("INFO".equals(logLevelString)){
				LOG_LEVEL = INFO;
			}else if("WARN".equals(logLevelString)){
				LOG_LEVEL = WARN;
			}else if("ERROR".equals(logLevelString)){
				LOG_LEVEL = ERROR;
			}
			Log.i(TAG, "on setLogLevellogLevelString:" + logLevelString);
		}
	}		
	/**
	 * Values other than the five constants leave the level unchanged, though the call is logged
	 * either way.
	 */
	public static void setLogLevel(int logLevelInt){
		if(logLevelInt == VERBOSE || logLevelInt == DEBUG || logLevelInt == INFO || logLevelInt == WARN || logLevelInt == ERROR ){
			LOG_LEVEL = logLevelInt;
		}
		Log.i(TAG, "on setLogLevellogLevelInt:" + logLevelInt);
	}	
	public static int getCurrentLogLevelInt(){
		return LOG_LEVEL;
	}
	public static String getCurrentLogLevelString(){
		return 
				(LOG_LEVEL == VERBOSE) ? "VERBOSE"  :
					(
							(LOG_LEVEL == DEBUG) ? "DEBUG"  :
								(
										(LOG_LEVEL == INFO) ?  "INFO" : 
											(
													(LOG_LEVEL == WARN) ?  "WARN" :
														(
																(LOG_LEVEL == ERROR) ? "ERROR"

																		 : ""
															) 
											)
								)
					)
										;
	}

	/**
	 * True for the current level and above, the levels that v/d/i/w/e print.
	 */
	public static boolean isLoggable( int level) {
		return level >= LOG_LEVEL;
	}

	public static void v( String tag, String msg) {
		if (VERBOSE >= LOG_LEVEL)
			Log.v(tag, msg);
	}

	public static void d( String tag, String msg) {
		if (DEBUG >= LOG_LEVEL)
			Log.d(tag, msg);
	}

	public static void i( String tag, String msg) {
		if (INFO >= LOG_LEVEL)
			Log.i(tag, msg);
	}

	public static void w( String tag, String msg) {
		if (WARN >= LOG_LEVEL)
			Log.w(tag, msg);
	}

	public static void e( String tag, String msg) {
		if (ERROR >= LOG_LEVEL)
			Log.e(tag, msg);
	}
	public static void v( String tag, String msg, Throwable tr) {
		if (VERBOSE >= LOG_LEVEL)
			Log.v(tag, msg, tr);
	}

	public static void d( String tag, String msg, Throwable tr) {
		if (DEBUG >= LOG_LEVEL)
			Log.d(tag, msg, tr);
	}

	public static void i( String tag, String msg, Throwable tr) {
		if (INFO >= LOG_LEVEL)
			Log.i(tag, msg, tr);
	}

	public static void w( String tag, String msg, Throwable tr) {
		if (WARN >= LOG_LEVEL)
			Log.w(tag, msg, tr);
	}

	public static void e( String tag, String msg, Throwable tr) {
		if (ERROR >= LOG_LEVEL)
			Log.e(tag, msg, tr);
	}


	/**
	 * String.format runs only after the level check passes, so dropped messages cost no
	 * formatting. A Throwable third argument selects the Throwable overload instead of this one.
	 */
	public static void v( String tag, String formatString, Object... args) {
		if (VERBOSE >= LOG_LEVEL)
			Log.v(tag, String.format(formatString, args));
	}

	public static void d( String tag, String formatString, Object... args) {
		if (DEBUG >= LOG_LEVEL)
			Log.d(tag, String.format(formatString, args));
	}

	public static void i( String tag, String formatString, Object... args) {
		if (INFO >= LOG_LEVEL)
			Log.i(tag, String.format(formatString, args));
	}

	public static void w( String tag, String formatString, Object... args) {
		// Goes through the two-argument w, which checks the level a second time before calling
		// Log.w.
		if (WARN >= LOG_LEVEL)
			w(tag, String.format(formatString, args));
	}

	public static void e( String tag, String formatString, Object... args) {
		if (ERROR >= LOG_LEVEL)
			Log.e(tag, String.format(formatString, args));
	}
}
