// Small replacement of the You2 switch service: the switch values come from the system property
// "you2.switches" (comma-separated, "0" for each one not given) instead of the server.
package com.you2game.android.sdk;

import android.content.Context;
import android.os.Handler;

public class You2GameUtil
{
	private static String[] switches = new String[0];

	public static void init(Context context, Handler handler)
	{
		switches = System.getProperty("you2.switches", "").split(",");
		handler.sendEmptyMessage(1);
	}

	public static String getSwitch(int index)
	{
		return index < switches.length && !switches[index].isEmpty() ? switches[index] : "0";
	}
}
