/*
 * Runs the game's paid features through the MM purchase SDK and keeps each purchase state as a
 * long in the "BILLING" SharedPreferences file. The constructor stores the activity in static
 * fields, loads the undo count and initialises the SDK. Purchase entry points set buyIdx, then
 * post sendPayMM to the UI thread, which orders the pay code at that index. The static setters
 * write the flags and counts that the check methods read; a check returns true only when its
 * stored value is exactly 1.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.norvino.mmpay.IAPHandler;
import com.norvino.mmpay.IAPListener;

import java.util.Date;

import mm.purchasesdk.Purchase;

public class PayBilling {

	private static final String TAG = "Billing";

	/**
	 * Static so the static setters and about() can reach preferences and dialogs; it is set only
	 * by the constructor, so those methods need a PayBilling to have been built first.
	 */
	private static MainActivity activity;

	public static boolean free = false; // 免费版
	/**
	 * Used as an index into both CM_MM_PAY_CODE and TYPE_PAY_REPEATE, so it must stay below five;
	 * for example 2 selects "30000881288103" with repeat true.
	 */
	public static int buyIdx = 0;// 0: game, 2: onfile, 4: peoToPeoFunc

	private static Boolean showingPayActiveDialog = false;

	/**
	 * 1000 * 60 * 3 = 180000 ms of trial play.
	 */
	private int freeTime = 1000 * 60 * 3; // 试玩时间 3分钟

	public static Context context;

	public static Activity currentActivity;

	public static PayBilling instance;

	public static int gameState = 0;

	public static int undonums = 1;

	public static boolean isHander[] = { true, true, true, true, true,
			true, true, true };

	public static boolean isShowProvide = false;

	public static String gameName = "";

	public static String cpName = "";

	public static String cpTelphone = "";

	/**
	 * 计费代码数组
	 */
	public static final String TYPE_PAY_CODE[] = { "001", "002", "003", "004",
			"005", };
	/**
	 * MM基地计费点数组
	 */
	public static final String CM_MM_PAY_CODE[] = { "30000881288101",
			"30000881288102", "30000881288103", "30000881288104",
			"30000881288105", };
	/**
	 * 关联计费点
	 */
	public static final boolean[] TYPE_PAY_REPEATE = { false, true, true, false,
			false, true, true, };

	public static boolean isUseSDKStart = true;

	public enum PROPS {
		SAVE, // 保存
		UNDOSTEP, // 悔棋
		ONFILE, // 存档
	}

	// MM
	private static Purchase purchase;

	private static final String APPID = "YOUR_MM_APP_ID";
	private static final String APPKEY = "YOUR_MM_APP_KEY";

	public IAPListener mmIAPListener;

	public PayBilling(MainActivity activity) {
		super();
		PayBilling.activity = activity;
		instance = this;

		context = MainActivity.instance;
		currentActivity = MainActivity.instance;

		// A missing key reads as 0, and 0 is raised to 1 in memory only, so a fresh install gets
		// one undo without writing it; a stored -1 is kept as is.
		undonums = checkBuyedProps("PROPS_UNDOSTEP");
		Log.e("#####剩余悔棋#######", undonums + "");

		if (undonums == 0)
			undonums = 1;

		IAPHandler iapHandler = new IAPHandler(currentActivity);// Handler是用来处理返回信息的

		mmIAPListener = new IAPListener(currentActivity, iapHandler);// 当使用SDK计费时则必选参数

		// setAppInfo must run before init, which registers mmIAPListener to receive the order
		// results.
		purchase = Purchase.getInstance();

		// MM计费，在Purchase初始化之前调用
		try {

			purchase.setAppInfo(APPID, APPKEY);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			purchase.init(context, mmIAPListener);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			purchase.init(context, mmIAPListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes the dialog and sends the player back to the main menu.
	 */
	private class cancelPayActiveDialogListener implements
			DialogInterface.OnClickListener {
		/* 取消按钮 */
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			activity.openMainMenu();
		}
	}

	private class confirmPaySaveDialogListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			/* 确定 */
		}
	}

	private class confirmPayUndoDialogListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			/* 确定 */
		}
	}

	/**
	 * Compares now against the stored first-run time; first run at T and now T+120000 gives 120000
	 * <= 180000, so true. A clock set before T fails the first test and ends the trial.
	 */
	public boolean isFreeTime() {

		long firstTime = getFirstRunTime();
		long currTime = new Date().getTime();
		Log.d(TAG, "第一次运行时间：" + firstTime);
		Log.d(TAG, "当前时间：" + currTime);

		if (currTime > firstTime && (currTime - firstTime) <= freeTime) {
			return true;
		} else {
			Log.d(TAG, "不在免费试玩时间内");
			return false;
		}
	}

	// 获取第一次运行的时间
	private long getFirstRunTime() {
		SharedPreferences preferences = activity.getSharedPreferences(
				"BILLING", Context.MODE_PRIVATE);
		long time = preferences.getLong("FIRST_RUN_TIME", 0);
		// 0 means no first run was recorded, so the current time becomes the start of the trial
		// and is saved.
		if (time == 0) {
			time = new Date().getTime();
			setFirstRunTime(time);
		}

		return time;
	}

	// 设置第一次运行的时间
	private void setFirstRunTime(long time) {
		SharedPreferences preferences = activity.getSharedPreferences(
				"BILLING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("FIRST_RUN_TIME", time);
		editor.commit();

		Log.d(TAG,
				"数据库中记录的第一次时间："
						+ preferences.getLong("FIRST_RUN_TIME", 0));
	}

	/**
	 * 游戏开始计费点
	 * 
	 * @param action
	 *            点击按钮的动作
	 */
	public boolean activateGame(String action) { // buyIdx == 0

		MainActivity.feeAction = action;
		// When free is true, or the game is already activated, no order is sent and the method
		// returns true.
		if (!checkActivated() && !free) {
			MainActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					int index = 0;
					buyIdx = index;

					// Pauses the game before the order is placed on screen.
					activity.onPause();

					MainActivity._isSendPay = true;

					sendPayMM();
				}
			});

			// Reads the flag right after posting the order, so it returns true only if
			// activate_game was already 1 by then; otherwise the caller gets false.
			if (!checkActivated()) { // activated == false
				return false;
			}
		}

		return true;
	}

	/**
	 * 购买道具
	 * 
	 * @param props
	 *            道具编号
	 */
	public boolean buyProps(PROPS props) {
		boolean isBuy = false;
		// Only UNDOSTEP is handled; every other prop returns false.
		if (props == PROPS.UNDOSTEP) {

			String undoName = "PROPS_UNDOSTEP";

			// Each use spends one undo and saves the new count; with 2 left, the count becomes 1
			// and the method returns true.
			if (undonums > 0) {
				undonums--;
				setBuyedProps(undoName, undonums);
				isBuy = true;
			} else if (undonums == -1) {
				isBuy = true;
			} else {
				// At 0 (or any other negative value), no undo is granted and the pay dialog is
				// opened instead.
				activity.openPayUndoStepDialog();
			}
		} else {
			isBuy = false;
		}
		return isBuy;
	}

	public void payThread() {

		MainActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendPayMM();
			}
		});

	}

	/**
	 * 存档计费点
	 */
	public boolean buyOnFile() {

		// Index 2 selects the archive pay code; free mode or a stored onfile_game of 1 skips
		// payment.
		if (checkOnFile() || free) {
			return true;
		} else {

			MainActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int index = 2;

					buyIdx = index;

					activity.onPause();

					sendPayMM();
				}
			});

			// Like activateGame, this reads the stored flag right after posting the order.
			if (!checkOnFile()) {
				return false;
			} else {
				return true;
			}

		}

	}

	/**
	 * 双人对战模式计费点
	 */
	public boolean buyPeoToPeoFunc() {
		// Index 4 selects the two-player pay code, with repeat false.
		if (checkPeoToPeoActivated() || free) {
			return true;
		} else {

			MainActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int index = 4;

					buyIdx = index;
					activity.onPause();

					sendPayMM();
				}
			});

			if (!checkPeoToPeoActivated()) {
				return false;
			} else {
				return true;
			}

		}

	}

	/**
	 * Only the value 1 counts as activated; 0 or any other stored value does not.
	 */
	public boolean checkActivated() {
		SharedPreferences preferences = activity.getSharedPreferences("BILLING",
				Context.MODE_PRIVATE);
		long activated = preferences.getLong("activate_game", 0);
		return activated == 1;
	}

	/**
	 * Writes the flag with commit, so it is on disk before the log reads it back.
	 */
	public static boolean setActivated() {
		SharedPreferences preferences = activity.getSharedPreferences("BILLING",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("activate_game", 1);
		editor.commit();

		Log.d(TAG,
				"设置已经激活：" + preferences.getLong("activate_game", 0));

		return true;
	}

	public boolean checkPeoToPeoActivated() {
		SharedPreferences preferences = activity.getSharedPreferences("BILLING",
				Context.MODE_PRIVATE);
		long activated = preferences.getLong("activited_peoToPeo", 0);
		return activated == 1;
	}

	public static boolean setPeoToPeoActivated() {
		SharedPreferences preferences = activity.getSharedPreferences("BILLING",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("activited_peoToPeo", 1);
		editor.commit();

		Log.d(TAG,
				"设置已经激活：" + preferences.getLong("activited_peoToPeo", 0));

		return true;
	}

	/**
	 * 返回数据库中记录的道具数量
	 * 
	 * @param feeName
	 *            道具名称
	 * */
	public int checkBuyedProps(String feeName) {
		SharedPreferences preferences = activity.getSharedPreferences("BILLING",
				Context.MODE_PRIVATE);
		// The count is stored as a long and cast to int, so -1 for unlimited survives the round
		// trip.
		int undoClick = (int) preferences.getLong(feeName, 0);
		return undoClick;
	}

	public static boolean setBuyedProps(String feeName, int num) {
		SharedPreferences preferences = activity.getSharedPreferences("BILLING",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(feeName, num);
		editor.commit();
		Log.d(TAG,
				"数据库中记录的第一次时间："
						+ preferences.getLong(feeName, 0));
		return false;
	}

	public boolean checkOnFile() {
		SharedPreferences preferences = activity.getSharedPreferences("BILLING",
				Context.MODE_PRIVATE);
		long buyed = preferences.getLong("onfile_game", 0);
		return buyed == 1;
	}

	public static boolean setBuyedOnFile() {
		SharedPreferences preferences = activity.getSharedPreferences("BILLING",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("onfile_game", 1);
		editor.commit();
		Log.d(TAG,
				"设置已经存档：" + preferences.getLong("onfile_game", 0));

		return true;
	}

	// MM计费
	public void sendPayMM() {
		try {
			// The pay code and repeat flag are both chosen by buyIdx, and the quantity is 1;
			// exceptions are only printed, so the caller sees no failure.
			purchase.order(currentActivity, CM_MM_PAY_CODE[buyIdx], 1, "0",
					TYPE_PAY_REPEATE[buyIdx], mmIAPListener);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 短信计费
	public void sendPayMsg() {
	}

	/**
	 * 退出游戏
	 */
	public static void exitGame() {

		// Ends the whole process with status 0, without going through the activity lifecycle.
		System.exit(0);
	}

	public static void platformRequest() {

	}

	/**
	 * about中菜单
	 */
	public static void about() {

		// The about screen is shown only when free is false.
		if (!free) {
			activity.showAbout();
		}

	}

}
