/*
 * Installs one process-wide uncaught-exception handler. It logs each crash under the tag
 * KCrashHandler, then passes the crash to whichever default handler was set before installation.
 */
package com.zendalor;

import android.content.Context;
import android.util.Log;

// 系统崩溃管理类: 记录未捕获的异常, 再交给原来的处理器
public class KCrashHandler implements Thread.UncaughtExceptionHandler
{
	private static final KCrashHandler instance = new KCrashHandler();
	private boolean installed;
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	public static KCrashHandler getInstance()
	{
		return instance;
	}
	
	// 只安装一次: 之后安装的处理器(如友盟)会再交给这里
	public synchronized void init(Context _context)
	{
		// Without the flag, a second init would record this object as its own previous handler,
		// and every crash would then recurse.
		if (!installed)
		{
			installed = true;
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
	
	public void uncaughtException(Thread _thread, Throwable _ex)
	{
		Log.e("KCrashHandler", "uncaught exception in thread " + _thread.getName(), _ex);
		if (defaultHandler != null)
		{
			defaultHandler.uncaughtException(_thread, _ex);
		}
	}
}
