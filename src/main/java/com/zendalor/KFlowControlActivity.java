/*
 * Unity launcher activity that keeps the screen on, installs the crash handler and registers
 * itself with KNative before doing anything SDK-related. When the boolean setting SdkInitFirst is
 * set, it uses reflection to call OnSdkInitFirst(Activity, Runnable) on the class named by
 * SdkClassName. Any failure there is swallowed, and the callback is run instead.
 */
package com.zendalor;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;

public class KFlowControlActivity extends UnityPlayerActivity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		
		// 初始化系统崩溃管理类
		KCrashHandler crashHandler = KCrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		
		// 设置上下文
		KNative.setContext(this);
		
		// SDK优先级调用
		if (KNative.getBool(this, "SdkInitFirst"))
		{
			sdkFirstInit();
		}
	}
	
	// 初始化SDK前需要初始化的类和方法
	private void sdkFirstInit()
	{
		doCallSdkInitFirst(null);
	}
	
	// 调用插件初始化前的方法
	private void doCallSdkInitFirst(Runnable _callback)
	{
		try
		{
			String class_name = KNative.getString(this, "SdkClassName");
			// The method is invoked with a null receiver, so it must be static; a missing class or
			// method throws and lands in the catch below.
			Method method = Class.forName(class_name).getDeclaredMethod("OnSdkInitFirst", Activity.class, Runnable.class);
	        if (method != null)
	        {
	        	method.invoke(null, this, _callback);
	        }
	        else if (_callback != null)
	        {
	        	_callback.run();
	        }
		}
		catch (Exception e)
		{
			// sdkFirstInit passes a null callback, so on that path a failed lookup or invocation
			// is silently ignored.
			if (_callback != null)
			{
				_callback.run();
			}
		}
	}
}
