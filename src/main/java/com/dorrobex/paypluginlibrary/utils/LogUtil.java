/*
 * Wraps Android logging behind the compile-time DEBUG switch, using one fixed tag except in
 * log(tag, msg), and appends timestamped lines to info.log under the app's external storage path.
 * writeToFile is gated separately by the runtime flag from setDebug and echoes each line to the
 * verbose log.
 */
package com.dorrobex.paypluginlibrary.utils;

import android.util.Log;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调试工具类
 * 日志打印、写日志到文件等
 */
public class LogUtil
{
	private final static String TAG = "uz_aUnnifyPay";
	static long	sLastTimeCamp	= System.currentTimeMillis();
	
	private static final boolean DEBUG = true ;// 是否打印log
	
	public static void log(String tag, String msg)
	{
		if (DEBUG)
			Log.i(tag, "" + msg);
	}

	public static void logi(String msg)
	{
		if (DEBUG)
			Log.i(TAG, "" + msg);
	}
	
	public static void logd(String msg)
	{
		if (DEBUG)
			Log.d(TAG, ""+msg);
	}
	
	public static void logw(String msg)
	{
		if (DEBUG)
			Log.w(TAG, ""+msg);
	}
	
	public static void loge(String msg)
	{
		if (DEBUG)
			Log.e(TAG, ""+msg);
	}
	
	public static void logv(String msg)
	{
		if (DEBUG)
			Log.v(TAG, ""+msg);
	}

	public static void logTimeCamp(String msg)
	{
		long current = System.currentTimeMillis();
		// Whole seconds since the previous call or class load, truncated, so 2500 ms gives 2.
		int camp = (int)((current - sLastTimeCamp) / 1000);
		// The stamp advances even when DEBUG is off.
		sLastTimeCamp = current;
		if (DEBUG)
			Log.v(TAG, camp + "s, " + msg);
	}
	
	private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
	private static String nowTimeFormatStr()
	{
		Date date = new Date();
	    String formatedDateStr = formatter.format(date);
	    return formatedDateStr;
	}
	
	private static boolean IN_DEBUG = true;
	public static void setDebug(boolean debug)
	{
		IN_DEBUG = debug;
	}

	public static final void writeToFile(String line)
	{
		if(!IN_DEBUG)
			return;
		
		logv(line);
		try
		{
			final String LOG_PATH = UZUtility.getExternaStoragePath() + ".timer/";
			File logFile = new File(LOG_PATH, "info.log");
			if (!logFile.getParentFile().exists())
				logFile.getParentFile().mkdirs();
			
			// Append mode keeps earlier lines, and the stream closes even if the write throws.
			try (FileOutputStream fos = new FileOutputStream(logFile, true)) {
				String description = nowTimeFormatStr() + ":" + line;
				String log = description + "\n";
				fos.write(log.getBytes());
				fos.flush();
			}
		} catch (Exception e)
		{
			// Failures only print a stack trace and never reach the caller.
			e.printStackTrace();
		}
	}
}
