/*
 * Shows a dialog offering three paid undo packages and passes the chosen one to PayBilling. Each
 * button's listener first sets the static PayBilling.buyIdx (1, 2 or 3) and then calls payThread
 * on PayBilling.instance, so the index is always in place before payment starts. Like
 * StartManager, it is a lazily built singleton. Its dialog view is inflated on the caller's thread
 * and then built and shown on the UI thread. The public dialog field holds the dialog from the
 * most recent open.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class UndoPaySelectManager {
	private static UndoPaySelectManager self = null;
	private View dialogView;
	public AlertDialog dialog;
	private MainActivity activity;
	public static final int LEVEL_EASY = 1;//初级
	public static final int LEVEL_NORMAL = 2;//中级
	public static final int LEVEL_HARD = 3;//高级
	public static final int MODEL_PEO_TO_COMP = 4;//人机对战
	public static final int MODEL_PEO_TO_PEO = 5;//双人对战
	public static final int PAY_UNDO_STEP_5 = 6;//悔5步
	public static final int PAY_UNDO_STEP_20 = 7;//悔20步
	public static final int PAY_UNDO_STEP_FORVER = 8;//永久悔棋
	
	Button undostep_5;
	Button undostep_20;
	Button undostep_forver;
	
	private SettingManager settingmanager = null;
	private StartManager startmanager = null;

	private UndoPaySelectManager(MainActivity activity) {
		settingmanager = SettingManager.getInstace(activity);
		// Obtaining StartManager here also creates it with this activity if it does not exist yet.
		startmanager = StartManager.getInstace(activity);
		this.activity = activity;
	}

	public static UndoPaySelectManager getInstace(MainActivity activity) {
		// Returns null when nothing is cached and activity is null.
		if (self == null && activity != null)
			self = new UndoPaySelectManager(activity);
		return self;
	}

	/**
	 * 释放单例
	 */
	public void release() {
		self = null;
	}

	/**
	 * 打开悔棋付费dialog
	 */
	public void openUndoPaySelectDialog() {
		// A fresh view is inflated on each open, so its buttons get their listeners bound again
		// below.
		dialogView = LayoutInflater.from(activity).inflate(R.layout.pay_undostep, null);

		// 显示悔棋付费dialog
		MainActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

				alertDialog.setTitle(R.string.title_pay_undostep);
				// A null listener still lets AlertDialog dismiss itself when Cancel is clicked.
				alertDialog.setNegativeButton(R.string.bt_str_cancel, null);
				alertDialog.setView(dialogView);
				// Overwritten on each open, so it points at the most recently created dialog.
				dialog = alertDialog.create();
				
				undostep_5 = (Button)dialogView.findViewById(R.id.pay_undostep_5);
				undostep_20 = (Button)dialogView.findViewById(R.id.pay_undostep_20);
				undostep_forver = (Button)dialogView.findViewById(R.id.pay_undostep_forever);
				
				// The three listeners are fields created once with the instance and shared by
				// every dialog it opens.
				undostep_5.setOnClickListener(onclick_step5);
				undostep_20.setOnClickListener(onclick_step20);
				undostep_forver.setOnClickListener(onclick_stepforver);
				
				dialog.show();
			}
		});
	}
	
	
	
	//付费点击事件定义
	private View.OnClickListener onclick_step5 = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Button pay_undostep_5 maps to index 1, pay_undostep_20 to 2 and pay_undostep_forever
			// to 3; none of the listeners dismisses the dialog.
			PayBilling.buyIdx=1;
			PayBilling.instance.payThread();
		}
	};

	private View.OnClickListener onclick_step20 = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			PayBilling.buyIdx=2;
			PayBilling.instance.payThread();
		}
	};
	
	private View.OnClickListener onclick_stepforver = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			PayBilling.buyIdx=3;
			PayBilling.instance.payThread();
		}
	};
	
}
