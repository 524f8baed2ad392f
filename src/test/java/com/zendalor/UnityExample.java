/*
 * main runs the single test through JUnit and exits with 0 or 1, so the class can be driven as a
 * script. play sets up the activity named by the "activity" system property. For each line it
 * calls the plugin or the activity controller, runs the main looper so that posted work finishes,
 * and prints any toast or dialog the call produced. Logs are streamed to standard output, which
 * also shows the Unity messages.
 */
package com.zendalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Plays Unity's part: starts the activity under Robolectric, then makes the calls read from standard input, one a line.
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(UnityExample.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
	
	@Test
	@SuppressWarnings("unchecked")
	public void play() throws Exception
	{
		ShadowLog.stream = System.out;
		ActivityController<Activity> controller = Robolectric.buildActivity(
			(Class<Activity>) Class.forName(System.getProperty("activity", "com.zendalor.KolaActivity"))).setup();
		ShadowLooper.idleMainLooper();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; )
		{
			// "CallMethod showExitDlg a=1" splits into CallMethod, showExitDlg and a=1, so the
			// loop starts at index 2. "Pay money=6" starts at 1, so only key=value words reach the
			// map.
			String[] words = line.trim().split(" +");
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = words[0].equals("CallMethod") || words[0].equals("tap") ? 2 : 1; i < words.length; i++)
			{
				int eq = words[i].indexOf('=');
				map.put(words[i].substring(0, eq), words[i].substring(eq + 1));
			}
			// The toast count and the latest dialog are read before the call, so only what the
			// call produces is printed afterwards.
			int toasts = ShadowToast.shownToastCount();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			KAndroidPlugin plugin = KNative.getPlugin();
			switch (words[0])
			{
				case "Init": plugin.Init(map); break;
				case "Final": plugin.Final(); break;
				case "Logout": plugin.Logout(); break;
				case "Pay": plugin.Pay(map); break;
				case "Config": plugin.Config(map); break;
				case "Login": plugin.Login(map); break;
				// The word "" made of two quote characters stands for the empty method name, which
				// splitting on spaces can never produce.
				case "CallMethod": plugin.CallMethod(words[1].equals("\"\"") ? "" : words[1], map); break;
				case "pause": controller.pause(); break;
				case "resume": controller.resume(); break;
				// tap presses a button of the dialog seen before this line. Any word other than
				// positive chooses the negative button.
				case "tap": dialog.getButton(words[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick(); break;
				default: System.out.println("unknown call: " + line);
			}
			ShadowLooper.idleMainLooper();
			if (ShadowToast.shownToastCount() > toasts)
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			if (ShadowAlertDialog.getLatestAlertDialog() != dialog)
			{
				dialog = ShadowAlertDialog.getLatestAlertDialog();
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			}
		}
	}
}
