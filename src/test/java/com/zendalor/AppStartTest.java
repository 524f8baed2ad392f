/*
 * Robolectric checks of start-up. The launcher activity keeps the screen on, registers itself with
 * KNative and yields a single cached plugin of the migu class. The flow-control activity does the
 * same, and it hands itself to OnSdkInitFirst when SdkInitFirst is true and SdkClassName names a
 * class with that method. A crash is logged first and then forwarded.
 */
package com.zendalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.zendalor.jjzj.migu.KAndroidPlugin_migu;
import com.zendalor.jjzj.migu.KolaApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	/**
	 * Named by SdkClassName in the second test. It only records the activity it is given and never
	 * runs the callback, so the test can see that it was called.
	 */
	public static class SdkFirst
	{
		static Activity activity;
		
		public static void OnSdkInitFirst(Activity _activity, Runnable _callback)
		{
			activity = _activity;
		}
	}
	
	private static boolean screenOn(Activity activity)
	{
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}
	
	@Test
	public void launcherStartsAndMakesThePluginOnce()
	{
		assertTrue(RuntimeEnvironment.getApplication() instanceof KolaApplication);
		KolaActivity activity = Robolectric.setupActivity(KolaActivity.class);
		assertTrue(screenOn(activity));
		assertSame(activity, KNative.getContext());
		KAndroidPlugin plugin = KNative.getPlugin();
		assertTrue(plugin instanceof KAndroidPlugin_migu);
		assertSame(plugin, KNative.getPlugin());
	}
	
	@Test
	public void flowControlStartsAndCallsSdkInitFirstWhereThePluginHasIt()
	{
		// Editing the shadow package info in place changes the meta-data that the next activity
		// reads when it is created.
		Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		meta.putBoolean("SdkInitFirst", true);
		KFlowControlActivity activity = Robolectric.setupActivity(KFlowControlActivity.class);
		assertTrue(screenOn(activity));
		assertSame(activity, KNative.getContext());
		
		// Only the second activity sees this class name, so the first part checks start-up with
		// the manifest's own plugin.
		meta.putString("SdkClassName", SdkFirst.class.getName());
		activity = Robolectric.setupActivity(KFlowControlActivity.class);
		assertSame(activity, SdkFirst.activity);
	}
	
	// a sandbox of its own, so that the crash handler is installed here for the first time
	@Test
	@Config(instrumentedPackages = "com.zendalor")
	public void crashIsLoggedThenHandedToTheHandlerBefore()
	{
		List<Throwable> handed = new ArrayList<Throwable>();
		// The handler set before the activity is created is the one KCrashHandler must capture.
		// The later call reaches KCrashHandler, because it is now the default.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed.add(ex));
		Robolectric.buildActivity(KolaActivity.class).create();
		RuntimeException crash = new RuntimeException("crash");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, ShadowLog.getLogsForTag("KCrashHandler").get(0).throwable);
		assertEquals(List.of(crash), handed);
	}
}
