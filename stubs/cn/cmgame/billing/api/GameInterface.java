// Stand-in for the carrier billing SDK: nothing is ever paid (doBilling answers 2, unpaid), and the
// exit dialog is a plain AlertDialog.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public class GameInterface
{
	public interface IPayCallback
	{
		void onResult(int result, String billingIndex, Object data);
	}

	public interface GameExitCallback
	{
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity)
	{
		Log.i("GameInterface", "initializeApp");
	}

	public static void doBilling(Activity activity, boolean useSms, boolean repeated, String billingIndex, String cpParam, IPayCallback callback)
	{
		callback.onResult(2, billingIndex, null);
	}

	public static void exit(Activity activity, final GameExitCallback callback)
	{
		new AlertDialog.Builder(activity).setTitle("Exit").setMessage("Exit the game?").setCancelable(false)
			.setPositiveButton("OK", (dialog, which) -> callback.onConfirmExit())
			.setNegativeButton("Cancel", (dialog, which) -> callback.onCancelExit()).show();
	}

	public static void viewMoreGames(Activity activity)
	{
		Log.i("GameInterface", "viewMoreGames");
	}
}
