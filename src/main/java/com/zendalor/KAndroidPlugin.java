/*
 * Default plugin that platform-specific subclasses override: its lifecycle, payment, login and
 * method hooks do nothing, and the boolean ones return false. The OnPay, OnLogin, OnLogout and
 * OnMethod callbacks each forward their parameter map to KNative.UnityCallback under their own
 * name. Subclasses therefore report results by calling these methods rather than calling KNative
 * directly.
 */
package com.zendalor;

import java.util.HashMap;

public class KAndroidPlugin 
{
	// 初始化
	public boolean Init(HashMap<String, String> _param)
	{
		return false;
	}
	
	// 析构
	public boolean Final()
	{
		return false;
	}
	
	// 获得或设置信息
	public boolean Config(HashMap<String, String> _param)
	{
		return false;
	}
	
	// 消费
	public void Pay(HashMap<String, String> _param)
	{
	}
	
	// 登录
	public boolean Login(HashMap<String, String> _param)
	{
		return false;
	}
	
	// 登出
	public void Logout()
	{	
	}
	
	// 执行函数
	public void CallMethod(String _funcName, HashMap<String, String> _param)
	{
	}
	
	// 暂停
	public void onPause()
	{
	}
	
	// 恢复
	public void onResume()
	{	
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	
	// 初始化完成统一回调
	public void OnInitCallback(HashMap<String, String> _param)
	{
		String success = _param.get("success");
		String info = _param.get("");
		// The map must contain success, or the equals call throws a NullPointerException; only the
		// exact string true counts as success.
		if (success.equals("true"))
		{
			KNative.UnityCallback("OnInitCallback", _param);
		}
		else
		{
			// On failure nothing reaches Unity. Instead a dialog shows the failure info, and the
			// Runnable passed with it calls Init(null), so any override reached this way has to
			// cope with a null map.
			KNative.showDialog("", info, "\ufffd\ufffd\ufffd\ufffd", new Runnable() { public void run() { 
				Init(null);
			} });
		}
	}
	
	// 支付完成统一回调
	public void OnPayCallback(HashMap<String, String> _param)
	{
		KNative.UnityCallback("OnPayCallback", _param);
	}	
	
	// 登陆完成统一回调
	public void OnLoginCallback(HashMap<String, String> _param)
	{
		KNative.UnityCallback("OnLoginCallback", _param);
	}	
	
	// 登出完成统一回调
	public void OnLogoutCallback(HashMap<String, String> _param)
	{
		KNative.UnityCallback("OnLogoutCallback", _param);
	}	
	
	// 执行函数完成统一回调
	public void OnMethodCallback(HashMap<String, String> _param)
	{
		KNative.UnityCallback("OnMethodCallback", _param);
	}	
}
