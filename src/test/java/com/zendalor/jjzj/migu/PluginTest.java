/*
 * Robolectric tests of the migu plugin as reached through KNative. Each test checks the JSON the
 * Unity stub logged, the toasts and dialogs shown, and the Umeng calls recorded in umeng. Shadows
 * replace Umeng's static methods. Two billing shadows, each enabled only in its own test, make
 * doBilling return a chosen result or make initializeApp throw once. Calls that post to the main
 * looper are followed by idling it before anything is checked.
 */
package com.zendalor.jjzj.migu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import cn.cmgame.billing.api.GameInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.zendalor.KAndroidPlugin;
import com.zendalor.KNative;
import com.zendalor.KolaActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Umeng's calls are recorded by shadows; a billing shadow that pays lies here among the tests alone.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PluginTest.ShadowMobclickAgent.class, PluginTest.ShadowUMGameAgent.class },
	instrumentedPackages = { "com.umeng.analytics", "cn.cmgame.billing.api" })
public class PluginTest
{
	// Filled by every shadow method in call order and cleared in start, so each test sees only the
	// calls made by its own steps.
	static final List<String> umeng = new ArrayList<String>();
	
	@Implements(MobclickAgent.class)
	public static class ShadowMobclickAgent
	{
		@Implementation protected static void onPause(Context context) { umeng.add("onPause"); }
		@Implementation protected static void onResume(Context context) { umeng.add("onResume"); }
		@Implementation protected static void onProfileSignIn(String provider, String id) { umeng.add("signIn " + provider + " " + id); }
		@Implementation protected static void onProfileSignOff() { umeng.add("signOff"); }
	}
	
	@Implements(UMGameAgent.class)
	public static class ShadowUMGameAgent
	{
		@Implementation protected static void startLevel(String level) { umeng.add("startLevel " + level); }
		@Implementation protected static void finishLevel(String level) { umeng.add("finishLevel " + level); }
		@Implementation protected static void failLevel(String level) { umeng.add("failLevel " + level); }
		/**
		 * Doubles print in Java's default form, so money 6 appears as "6.0" in the expected
		 * strings.
		 */
		@Implementation protected static void pay(double money, double coin, int source) { umeng.add("pay " + money + " " + coin + " " + source); }
		@Implementation protected static void pay(double money, String item, int number, double price, int source) { umeng.add("pay " + money + " " + item + " " + number + " " + price + " " + source); }
		@Implementation protected static void use(String item, int number, double price) { umeng.add("use " + item + " " + number + " " + price); }
		@Implementation protected static void bonus(double coin, int trigger) { umeng.add("bonus " + coin + " " + trigger); }
		@Implementation protected static void bonus(String item, int number, double price, int trigger) { umeng.add("bonus " + item + " " + number + " " + price + " " + trigger); }
	}
	
	@Implements(GameInterface.class)
	public static class ShadowPayingGameInterface
	{
		/**
		 * These are handed back by doBilling. Result 1 with data "0" is expected to count as paid;
		 * data "10", or result 3, as failed.
		 */
		static int result;
		static String data;
		
		@Implementation
		protected static void doBilling(Activity activity, boolean useSms, boolean repeated, String code, String cpParam, GameInterface.IPayCallback callback)
		{
			callback.onResult(result, code, data);
		}
	}
	
	@Implements(GameInterface.class)
	public static class ShadowFailingGameInterface
	{
		static boolean fail;
		
		@Implementation
		protected static void initializeApp(Activity activity)
		{
			// Only the first call throws, because it clears the flag, so the retry from the dialog
			// button succeeds.
			if (fail) { fail = false; throw new IllegalStateException("no network"); }
		}
	}
	
	private ActivityController<KolaActivity> controller;
	private KAndroidPlugin plugin;
	
	@Before
	public void start()
	{
		// setup runs create, start and resume, so start-up calls such as onResume land before
		// umeng is cleared.
		controller = Robolectric.buildActivity(KolaActivity.class).setup();
		plugin = KNative.getPlugin();
		// Idling first lets start-up work posted to the main looper finish, so its logs and Umeng
		// calls are wiped by the clears below.
		ShadowLooper.idleMainLooper();
		umeng.clear();
		ShadowLog.clear();
	}
	
	private static HashMap<String, String> map(String... pairs)
	{
		// The arguments alternate key and value: map("type", "1", "level", "3") gives {type=1,
		// level=3}.
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}
	
	// what the Unity stand-in last received for this method, or null
	private static JSONObject unity(String method) throws Exception
	{
		// The Unity stub logs "KNative <method> <json>", so the JSON begins after the object name,
		// the method and two spaces. For OnPayCallback that is 7 + 13 + 2 = 22 characters. When
		// several lines match, the last one wins.
		JSONObject last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			if (item.msg.startsWith(KNative.UNITY_OBJECT + " " + method + " "))
				last = new JSONObject(item.msg.substring(KNative.UNITY_OBJECT.length() + method.length() + 2));
		return last;
	}
	
	private static void tap(int button)
	{
		// Presses a button on the newest dialog and runs the looper, so its callback and any Unity
		// message have taken effect.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}
	
	private void callMethod(String func, String... pairs)
	{
		plugin.CallMethod(func, map(pairs));
		ShadowLooper.idleMainLooper();
	}
	
	private void pay(String trigger, String gold, String mount, String supers)
	{
		// Money is always 6. The trigger is stored under the empty key, next to the gold, mount
		// and super counts.
		plugin.Pay(map("money", "6", "", trigger, "gold", gold, "mount", mount, "super", supers));
		ShadowLooper.idleMainLooper();
	}
	
	@Test
	public void initSendsSuccessAndSignsInToUmeng() throws Exception
	{
		plugin.Init(null);
		ShadowLooper.idleMainLooper();
		assertEquals("true", unity("OnInitCallback").getString("success"));
		assertEquals(List.of("signIn migu " + KNative.getUUID()), umeng);
	}
	
	@Test
	@Config(shadows = ShadowFailingGameInterface.class)
	public void initFailureShowsDialogWhoseButtonRunsInitAgain() throws Exception
	{
		ShadowFailingGameInterface.fail = true;
		plugin.Init(null);
		ShadowLooper.idleMainLooper();
		assertNull(unity("OnInitCallback"));
		// The dialog shows the exception's toString, which is the class name followed by the
		// message.
		assertEquals("java.lang.IllegalStateException: no network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals("true", unity("OnInitCallback").getString("success"));
	}
	
	@Test
	public void unpaidPaySendsFailureAndToastAndNothingToUmeng() throws Exception
	{
		pay("3", "10000", "0", "0");
		JSONObject result = unity("OnPayCallback");
		assertEquals("false", result.getString("success"));
		// Trigger "3" comes back as the code "003" under the empty key, and the same text is shown
		// as a toast.
		assertEquals("003", result.getString(""));
		assertEquals("003", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), umeng);
	}
	
	@Test
	@Config(shadows = ShadowPayingGameInterface.class)
	public void paidPayReportsToUmengByTriggerAndOtherResultsFail() throws Exception
	{
		ShadowPayingGameInterface.result = 1;
		ShadowPayingGameInterface.data = "0";
		// Trigger 4 gives a money payment for 100000 coins plus a bonus of 2 super. Trigger 10
		// gives only bonuses. Triggers 1 and 2 pay for shopItem_1 and shopItem_2; trigger 2 also
		// adds the coin bonus. Nonzero mount and super become item bonuses.
		pay("4", "100000", "0", "2");
		assertEquals("true", unity("OnPayCallback").getString("success"));
		assertEquals(List.of("pay 6.0 100000.0 5", "bonus super 2 0.0 3"), umeng);
		
		umeng.clear();
		pay("10", "500", "1", "0");
		assertEquals(List.of("bonus 500.0 3", "bonus mount 1 0.0 3"), umeng);
		
		umeng.clear();
		pay("1", "0", "1", "1");
		assertEquals(List.of("pay 6.0 shopItem_1 1 0.0 5", "bonus super 1 0.0 3"), umeng);
		
		umeng.clear();
		pay("2", "100", "1", "1");
		assertEquals(List.of("pay 6.0 shopItem_2 1 0.0 5", "bonus 100.0 3", "bonus mount 1 0.0 3"), umeng);
		
		// Result 1 with data "10" fails. Result 3 then fails as well and reports nothing to Umeng.
		ShadowPayingGameInterface.data = "10";
		pay("1", "0", "0", "0");
		assertEquals("false", unity("OnPayCallback").getString("success"));
		umeng.clear();
		ShadowPayingGameInterface.result = 3;
		pay("1", "0", "0", "0");
		assertEquals("false", unity("OnPayCallback").getString("success"));
		assertEquals(List.of(), umeng);
	}
	
	@Test
	public void exitDialogConfirmAndCancel() throws Exception
	{
		callMethod("showExitDlg");
		tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals("true", unity("OnMethodCallback").getString("exit"));
		
		callMethod("showExitDlg");
		tap(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("false", unity("OnMethodCallback").getString("exit"));
		// Cancelling leaves an empty toast as the latest one.
		assertEquals("", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void switchesAreReadAgainAndSent() throws Exception
	{
		// The switch stub reads the property only during Init, so clearing it right away keeps the
		// values. CallMethod with an empty name sends them back.
		System.setProperty("you2.switches", "1,0,1");
		plugin.Init(null);
		System.clearProperty("you2.switches");
		callMethod("");
		JSONObject result = unity("OnMethodCallback");
		assertEquals("1", result.getString("switch0"));
		assertEquals("0", result.getString("switch1"));
		assertEquals("1", result.getString("switch2"));
	}
	
	@Test
	public void viewMoreGamesOpensTheBillingPage()
	{
		callMethod("viewMoreGames");
		// The billing stub logs the call under its own tag, and that log is what is checked.
		assertEquals("viewMoreGames", ShadowLog.getLogsForTag("GameInterface").get(0).msg);
	}
	
	@Test
	public void levelStatusStartsFinishesAndFails()
	{
		// Types 1, 2 and 3 start, finish and fail the given level.
		callMethod("onLevelStatus", "type", "1", "level", "3");
		callMethod("onLevelStatus", "type", "2", "level", "3");
		callMethod("onLevelStatus", "type", "3", "level", "3");
		assertEquals(List.of("startLevel 3", "finishLevel 3", "failLevel 3"), umeng);
	}
	
	@Test
	public void mountSuperIsUsed()
	{
		callMethod("onCallMountSuper", "name", "mount");
		assertEquals(List.of("use mount 1 0.0"), umeng);
	}
	
	@Test
	public void bonusOfCoinsAndOfItems()
	{
		// isCoin true gives a coin bonus with triger as its trigger. The item bonus, which has no
		// triger, is recorded with trigger 1.
		callMethod("onBonus", "isCoin", "true", "number", "50", "triger", "2");
		callMethod("onBonus", "isCoin", "false", "name", "super", "number", "3");
		assertEquals(List.of("bonus 50.0 2", "bonus super 3 0.0 1"), umeng);
	}
	
	@Test
	public void oneKeySkillIsPaid()
	{
		// One item is paid for, and number becomes the price: money 4.0, item skill, count 1,
		// price 2.0, source 5.
		callMethod("one_key_skill", "name", "skill", "money", "4", "number", "2");
		assertEquals(List.of("pay 4.0 skill 1 2.0 5"), umeng);
	}
	
	@Test
	public void pauseAndResumeReachUmeng()
	{
		controller.pause().resume();
		assertEquals(List.of("onPause", "onResume"), umeng);
	}
	
	@Test
	public void finalSignsOff()
	{
		// No looper idle is needed, because the sign-off is recorded at once.
		plugin.Final();
		assertEquals(List.of("signOff"), umeng);
	}
}
