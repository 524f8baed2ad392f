/*
 * Static bridge between the Unity game and Android. It holds the activity given to setContext,
 * reads the application's manifest meta-data, creates the plugin class named there, and sends
 * results to the Unity object as JSON strings. setContext must run before getPlugin, runInUI,
 * getUUID or showDialog, because each of them uses the stored activity.
 */
package com.zendalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public class KNative
{
	// 接收回调的Unity对象
	public static final String UNITY_OBJECT = "KNative";
	private static final String TAG = "KNative";
	
	private static Activity context;
	private static KAndroidPlugin plugin;
	
	public static void setContext(Activity _context)
	{
		context = _context;
	}
	
	public static Activity getContext()
	{
		return context;
	}
	
	// 读取<application>的meta-data
	private static Bundle getMetaData(Context _context)
	{
		try
		{
			// A missing package gives null, which getString and getBool turn into null and false.
			return _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}
	
	public static String getString(Context _context, String _name)
	{
		Bundle data = getMetaData(_context);
		return data == null ? null : data.getString(_name);
	}
	
	public static boolean getBool(Context _context, String _name)
	{
		Bundle data = getMetaData(_context);
		return data != null && data.getBoolean(_name);
	}
	
	// SdkClassName指定的插件, 只创建一次
	public static synchronized KAndroidPlugin getPlugin()
	{
		// A failed creation is only logged and leaves plugin null, so the next call tries again. A
		// missing or unknown SdkClassName makes every call return null.
		if (plugin == null)
		{
			try
			{
				plugin = (KAndroidPlugin) Class.forName(getString(context, "SdkClassName")).getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				Log.e(TAG, "getPlugin", e);
			}
		}
		return plugin;
	}
	
	public static void runInUI(Runnable _runnable)
	{
		context.runOnUiThread(_runnable);
	}
	
	public static void debug(String _msg)
	{
		Log.d(TAG, _msg);
	}
	
	// 本机安装的唯一标识
	public static String getUUID()
	{
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		// The first call stores a random UUID in private preferences. Later calls, including those
		// in later runs, return that same string until the app data is cleared.
		if (uuid == null)
		{
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}
	
	public static void UnityCallback(String _method, HashMap<String, String> _param)
	{
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, _method, new JSONObject(_param).toString());
	}
	
	public static void showDialog(String _title, String _msg, String _button, final Runnable _callback)
	{
		new AlertDialog.Builder(context).setTitle(_title).setMessage(_msg).setCancelable(false)
			.setPositiveButton(_button, (dialog, which) -> _callback.run()).show();
	}
}
