/*
 * Migu-build plugin that drives the GameInterface billing SDK, the OBilling helper, the You2
 * switch service and Umeng game analytics from Unity calls. Each overridden method queues its work
 * with KNative.runInUI and catches exceptions there, so results reach Unity only through the
 * inherited On...Callback methods. Init starts the SDKs and reports success once You2 delivers
 * message 1, which also fills the three switch fields; CallMethod can re-read them later. Pay
 * turns the trigger id into a billing code, runs the purchase, reports the result and records the
 * purchase and any bonus items in Umeng.
 */
package com.zendalor.jjzj.migu;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.zendalor.KAndroidPlugin;
import com.zendalor.KNative;
import com.lylib.OBilling;
import com.umeng.analytics.game.UMGameAgent;
import com.you2game.android.sdk.You2GameUtil;

import java.util.HashMap;

public class KAndroidPlugin_migu extends KAndroidPlugin
{	
	/**
	 * Channel codes for Umeng pay calls; curPayChannel starts at YI_DONG and is the channel passed
	 * to every UMGameAgent.pay call in this class.
	 */
	private interface PayChannels
	{
		int APPSTORE = 1;
		int ZHI_FU_BAO = 2;
		int WANG_YIN = 3;
		int CAI_FU_TONG = 4;
		int YI_DONG = 5;
		int LIAN_TONG = 6;
		int DIAN_XIN = 7;
		int PAYPAL = 8;
		int WANDOUJIA = 21;
	}
	/**
	 * Trigger codes for Umeng bonus calls; bonuses granted with a purchase use TRIGGER_BUY.
	 */
	private static final int TRIGGER_LOGIN = 1;
	private static final int TRIGGER_LEVEL = 2;
	private static final int TRIGGER_BUY = 3;	
	
	/**
	 * Shop item ids that arrive as the Pay trigger value; they decide how the purchase is logged
	 * and, through GetBillingIndex, which billing code is charged.
	 */
	private static final int ID_MOUNT = 1;
	private static final int ID_SUPER = 2;
	private static final int ID_GOLD_10K = 3;
	private static final int ID_GOLD_100K = 4;
	private static final int ID_GOLD_150K = 5;
	private static final int ID_UPDATE_SKILL = 10;
	
	private int curPayChannel = PayChannels.YI_DONG;
	
    /**
     * isSwitchInit is static and so shared by all instances, while isInited and the switch values
     * belong to this instance; the switches stay "0" until You2 reports.
     */
    private static boolean isSwitchInit = false;
    boolean isInited = false;
    private String switch0 = "0";
    private String switch1 = "0";
    private String switch2 = "0";
	
	/**
	 * Zero-pads the id to three characters when it is below 100: 3 becomes "003" and 10 becomes
	 * "010", while 150 becomes "0150".
	 */
	private String GetBillingIndex(long product_id)
	{
		return product_id < 10 ? "00" + product_id : "0" + product_id;
	}
	
	// 初始化
	public boolean Init(HashMap<String, String> _param)
	{
		// Returns true as soon as the work is queued; the real outcome arrives later through
		// OnInitCallback.
		KNative.runInUI(new Runnable() 
		{	
			public void run() 
			{
				try 
				{					
					// Umeng 
					UMGameAgent.setDebugMode(true);
			        UMGameAgent.init(KNative.getContext());
			        
					// 初始化
					KNative.debug("");
					Activity context = KNative.getContext();
					
			    	// 初始化GameInterface
			    	GameInterface.initializeApp(context);					
					
					// 初始化计费工具
					OBilling.init(context);
					
					// 初始化You2
			        KNative.debug("");
					// The no-argument Handler binds to the looper of the thread that creates it,
					// so You2's messages are handled on the thread that runs this Runnable.
					You2GameUtil.init(KNative.getContext(), new Handler()
					{
			        	@Override
			        	public void handleMessage(Message msg)
			        	{
			        		switch (msg.what)
			        		{
			        			// Only message 1 is acted on, so Unity hears of a successful init
			        			// only after You2 sends it; other codes are ignored.
			        			case 1:
			        			{	
			        				KAndroidPlugin_migu.isSwitchInit = true;
			        				if (KAndroidPlugin_migu.isSwitchInit)
			        				{
				        				switch0 = You2GameUtil.getSwitch(0);
				        				switch1 = You2GameUtil.getSwitch(1);
				        				switch2 = You2GameUtil.getSwitch(2);
				        						
										HashMap<String, String> dict = new HashMap<String, String>();
										dict.put("success", "true");
										// Success is reported to Unity before isInited is set and
										// before the Umeng sign-in runs.
										OnInitCallback(dict);
										
										isInited = true;
										KNative.debug("初始化you2完成-------------------------- switch0:" + switch0 + " switch1:" + switch1 + " switch2:" + switch2 + " ");
										
										// 友盟统计登录
										UMGameAgent.onProfileSignIn(KNative.getString(KNative.getContext(), "SdkName"), KNative.getUUID());
			        				}

			        				break;
			        			}
			        			default:
			        				break;
			        		}
			        	}
			        });					
				}
				catch(Exception e)
				{
					// An exception during SDK setup is reported as a failed init, which makes
					// OnInitCallback show a retry dialog instead of notifying Unity.
					e.printStackTrace();
					HashMap<String, String> dict = new HashMap<String, String>();
					dict.put("success", "false");
					dict.put("", e.toString());
					OnInitCallback(dict);
				}
			}
		});		
		return true;
	}
	
	/**
	 * Forwards the pause to Umeng for session timing; KolaActivity calls this through
	 * KNative.getPlugin.
	 */
	public void onPause() 
	{		
		KNative.runInUI(new Runnable() { public void run() { 
			try 
			{			
				UMGameAgent.onPause(KNative.getContext());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		} });			
	}
	
	public void onResume() 
	{
		KNative.runInUI(new Runnable() { public void run() { 
			try 
			{			
				UMGameAgent.onResume(KNative.getContext());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		} });		
	}
	
	// 析构
	public boolean Final()
	{
		// Signs off the Umeng profile signed in during Init and returns true without waiting for
		// it to finish.
		KNative.runInUI(new Runnable() { public void run() { 
			try 
			{			
				UMGameAgent.onProfileSignOff();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		} });	
		return true;
	}	
	
	// 消费
	public void Pay(final HashMap<String, String> _param)
	{
		KNative.runInUI(new Runnable() { public void run() { 
			try 
			{
	        	// All five values must be numeric strings; a missing or malformed one throws, the
	        	// catch below only prints it, and then no billing starts and no callback is sent.
	        	long money = Long.parseLong(_param.get("money"));
	        	int triger = Integer.parseInt(_param.get(""));
	        	int gold = Integer.parseInt(_param.get("gold"));
            	int mount = Integer.parseInt(_param.get("mount"));
            	int supers = Integer.parseInt(_param.get("super"));
            	KNative.debug("" + money);
	        	
            	// The callback captures the parsed locals, so the analytics below use the values
            	// from this request when the SDK answers.
            	GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() 
            	{
            		// comData 不能为null
            		public void onResult(int result, String billingIndex, Object comData) 
            		{
            			// 信息
            			String info = null;
            			
            			// 回调
        				HashMap<String, String> dict = new HashMap<String, String>();
            			
            			// 计费点信息回调
            			switch (result) 
            			{
            				// Result 1 is success unless comData reads "10", which is treated as
            				// an SMS billing timeout and reported as a failure.
            				case 1:
            				{
            					// 短信返回值
            		            String payCode = comData.toString();

            		            if ("10".equals(payCode)) 
            		            {
            		                // 短信计费超时处理
            		                info = "短信计费超时";
            		                dict.put("success", "false");
            		            } 
            		            else
            		            {
            		                // 支付成功回调
            		                info = billingIndex + "";
            		                dict.put("success", "true");
            		            }
            		            
            		            dict.put("", info);
            		            KNative.debug("" + info);
            		            OnPayCallback(dict);
            		            
            		            
            		            // 友盟回调
            		    		if(triger == ID_UPDATE_SKILL)
            		    		{
            	            		if(gold > 0)
            	            		{
            	            			UMGameAgent.bonus(gold, TRIGGER_BUY);
            	            		}
            		    		}
            		    		else if(triger == ID_GOLD_10K || triger == ID_GOLD_100K || triger == ID_GOLD_150K)
            		    		{
            	            		UMGameAgent.pay(money, gold, curPayChannel);
            	            		KNative.debug("购买金币-------------------------- money:" + money + " gold:" + gold);
            		    		}
            		    		else
            		    		{
            	            		UMGameAgent.pay(money, "shopItem_" + triger, 1, 0, curPayChannel);
            	            		if(gold > 0)
            	            		{
            	            			UMGameAgent.bonus(gold, TRIGGER_BUY);
            	            		}
            	            		KNative.debug("购买物品-------------------------- shopItem_" + triger + " money:" + money + " gold:" + gold);
            		    		}
            		    		
            		    		// Mount and super are logged as bonuses only when they come with
            		    		// another item; buying ID_MOUNT or ID_SUPER itself is already
            		    		// logged as shopItem_1 or shopItem_2 above.
            		    		if(mount > 0)
            		    		{
            		            	if(triger != ID_MOUNT)
            		            		UMGameAgent.bonus("mount", mount, 0L, TRIGGER_BUY);
            		    		}
            		    		
            		    		if(supers > 0)
            		    		{
            		            	if(triger != ID_SUPER)
            		            		UMGameAgent.bonus("super", supers, 0L, TRIGGER_BUY);
            		    		}
            		            
            		            break;
            				} 
            				// Result 2 and any other code both report failure, with the billing
            				// index as info.
            				case 2: 
            				{
            	                info = billingIndex + "";
                	            dict.put("success", "false");
                	            dict.put("", info);
                	            KNative.debug("" + info);
                	            OnPayCallback(dict);
            		            break;
            				}
            				default: 
            				{
            					info = billingIndex + "";
            	                dict.put("success", "false");
                	            dict.put("", info);
                	            KNative.debug("" + info);
                	            OnPayCallback(dict);
            		            break;
            				}
            			}
            			
            			// 提示
        		        Toast.makeText(KNative.getContext(), info, Toast.LENGTH_SHORT).show();
            		}	            		
            	};
            	
				// 开始计费
				Activity context = KNative.getContext();
				// The trigger picks the billing point: ID_GOLD_10K (3) gives "003" and
				// ID_UPDATE_SKILL (10) gives "010".
				String gameCode = GetBillingIndex(triger);
				// OBilling.startBilling and endBilling bracket the GameInterface.doBilling call,
				// and the same code and payCallback are handed to both SDKs.
				OBilling.startBilling(context);				
				GameInterface.doBilling(context, true, true, gameCode, null, payCallback);							
				OBilling.endBilling(gameCode, payCallback);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		} });			
	}		
	
	// 执行函数
	public void CallMethod(final String func, final HashMap<String, String> _param)
	{
		KNative.runInUI(new Runnable() { public void run() { 
			try 
			{
				// func selects the action; a name that matches no branch does nothing and sends no
				// callback, and a null func throws into the catch.
				if (func.equals("showExitDlg"))
				{
					// The player's choice is reported to Unity as exit true or false under func
					// showExitDlg; nothing here closes the app.
					GameInterface.exit(KNative.getContext(), new GameInterface.GameExitCallback() 
					{ 
						@Override
						public void onConfirmExit() 
						{
							HashMap<String, String> dict = new HashMap<String, String>();
							dict.put("func", "showExitDlg");
							dict.put("exit", "true");
							OnMethodCallback(dict);
						};
						
						@Override
						public void onCancelExit() 
						{
							Toast.makeText(KNative.getContext(), "", Toast.LENGTH_SHORT).show();
							HashMap<String, String> dict = new HashMap<String, String>();
							dict.put("func", "showExitDlg");
							dict.put("exit", "false");
							OnMethodCallback(dict);
						};
					});	
				}
				else if (func.equals(""))
				{
					// Re-reads all three switches from You2, overwriting the values saved during
					// Init, and sends them to Unity in one map.
					switch0 = You2GameUtil.getSwitch(0);
    				switch1 = You2GameUtil.getSwitch(1);
    				switch2 = You2GameUtil.getSwitch(2);
			        KNative.debug("" + switch0 + "," + switch1 + "," + switch2);
			        
					HashMap<String, String> dict = new HashMap<String, String>();
					dict.put("func", "");
					dict.put("switch0", switch0);
					dict.put("switch1", switch1);
					dict.put("switch2", switch2);
					OnMethodCallback(dict);
				}
				else if (func.equals("musicSwitch"))
				{					
				}
				else if (func.equals("viewMoreGames"))
				{
					KNative.debug("");
					GameInterface.viewMoreGames(KNative.getContext());
				}
				else if (func.equals("showLeaderboard") || func.equals("commitScore"))
				{
				}
				else if(func.equals("onLevelStatus"))
				{
					// Types 1, 2 and 3 map to starting, finishing and failing the level; any other
					// type is only logged.
					int type = Integer.parseInt(_param.get("type"));
					String level = _param.get("level");
					
					if(type == 1)
					{
						UMGameAgent.startLevel(level);
					}
					else if(type == 2)
					{
						UMGameAgent.finishLevel(level);
					}
					else if(type == 3)
					{
						UMGameAgent.failLevel(level);
					}
					KNative.debug("关卡-------------------------- levelType:" + type + " level:" + level);
				}
				else if(func.equals(""))
    			{
					String item = _param.get("name");
					int amount = Integer.parseInt(_param.get("number"));
    				UMGameAgent.use(item, 1, amount);
    				KNative.debug("技能升级-------------------------- item:" + item + " number:" + amount);
				}
				else if(func.equals("onCallMountSuper"))
    			{	
					String item = _param.get("name");
    				UMGameAgent.use(item, 1, 0.0);
    				KNative.debug("使用机甲超杀-------------------------- item:" + item);
				}
				else if(func.equals("onBonus"))
    			{
					// isCoin must be present or equals throws and the call is dropped by the
					// catch. true logs a coin bonus with the caller's trigger; anything else logs
					// an item bonus with trigger 1.
					if(_param.get("isCoin").equals("true"))
					{
						int count = Integer.parseInt(_param.get("number"));
						int triger = Integer.parseInt(_param.get("triger"));
    					UMGameAgent.bonus(count, triger);
    					KNative.debug("奖励金币-------------------------- number:" + count);
					}
					else
					{
						String item = _param.get("name");
						int amount = Integer.parseInt(_param.get("number"));
	    				UMGameAgent.bonus(item, amount, 0.0, 1);
	    				KNative.debug("奖励道具-------------------------- item:" + item + " number:" + amount);
					}
				}
				else if(func.equals("one_key_skill"))
    			{
					// 一键技能升级
					String item = _param.get("name");
					// Here money is parsed as an int, whereas Pay parses it as a long.
					int money = Integer.parseInt(_param.get("money"));
					int amount = Integer.parseInt(_param.get("number"));
    				UMGameAgent.pay(money, item, 1, amount, curPayChannel);					
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		} });	
	}
}
