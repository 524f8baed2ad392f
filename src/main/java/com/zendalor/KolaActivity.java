/*
 * Unity activity that sets up the crash handler and the KNative context on creation. It forwards
 * pause and resume to the current KNative plugin before the Unity player handles them.
 */
package com.zendalor;

import android.os.Bundle;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

public class KolaActivity extends UnityPlayerActivity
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
	}
	
	protected void onPause() 
	{
		// Skipped when no plugin is registered, so lifecycle events that arrive before that are
		// not forwarded.
		if (KNative.getPlugin() != null)
			KNative.getPlugin().onPause();
		super.onPause();
	}
	
	protected void onResume() 
	{
		if (KNative.getPlugin() != null)
			KNative.getPlugin().onResume();
		super.onResume();
	}
}
