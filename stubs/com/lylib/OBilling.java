// Stand-in for the billing helper library: its calls do nothing here.
package com.lylib;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

public class OBilling
{
	public static void init(Activity activity)
	{
	}

	public static void startBilling(Activity activity)
	{
	}

	public static void endBilling(String billingIndex, GameInterface.IPayCallback callback)
	{
	}
}
