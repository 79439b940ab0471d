/*
 * Shows the player-versus-computer start dialog with the saved difficulty preselected. On confirm
 * it stores the chosen level in SettingManager and starts the game if the billing check allows it.
 * The singleton itself is the dialog's positive-button listener, so openStartDialog and onClick
 * share the dialogView field, and onClick reads the radio group from the view the latest open
 * inflated. Inflation runs on the calling thread, while building and showing the dialog is posted
 * to the UI thread through MainActivity.instance.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

public class StartManager implements DialogInterface.OnClickListener {
	private static StartManager self = null;
	private View dialogView;
	private MainActivity activity;
	public static final int LEVEL_EASY = 1;//初级
	public static final int LEVEL_NORMAL = 2;//中级
	public static final int LEVEL_HARD = 3;//高级
	private SettingManager settingmanager = null;

	private StartManager(MainActivity activity) {
		settingmanager = SettingManager.getInstace(activity);
		this.activity = activity;
	}

	/**
	 * Returns null when nothing is cached and activity is null.
	 */
	public static StartManager getInstace(MainActivity activity) {
		if (self == null && activity != null)
			self = new StartManager(activity);
		return self;
	}

	/**
	 * 释放单例
	 */
	public void release() {
		self = null;
	}

	/**
	 * 打开开局dialog
	 */
	public void openStartDialog() {

		// Replaced on every open; onClick reads the radio group from this latest view.
		dialogView = LayoutInflater.from(activity).inflate(R.layout.game_start, null);
		// 显示开局dialog
		MainActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						activity);

				alertDialog.setTitle(R.string.model_peo_to_comp);
				// The static instance handles the Start button, which routes it to onClick below.
				alertDialog.setPositiveButton(R.string.start_game, self);
				alertDialog.setView(dialogView);
				final AlertDialog dialog = alertDialog.create();
				RadioGroup gameLevel = (RadioGroup) dialogView.findViewById(R.id.level_setting);

				// Any stored level other than 1, 2 or 3 falls back to the normal button.
				if (settingmanager.getGameLevel() == LEVEL_EASY)
					gameLevel.check(R.id.level_easy);
				else if (settingmanager.getGameLevel() == LEVEL_NORMAL)
					gameLevel.check(R.id.level_normal);
				else if (settingmanager.getGameLevel() == LEVEL_HARD)
					gameLevel.check(R.id.level_hard);
				else
					gameLevel.check(R.id.level_normal);
				dialog.show();
			}
		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Only the positive button is handled; any other button value does nothing.
		case AlertDialog.BUTTON_POSITIVE:
			RadioGroup gameLevel = (RadioGroup) dialogView.findViewById(R.id.level_setting);

			// With no button checked the id is -1, which matches none of these, so the level
			// becomes LEVEL_NORMAL.
			if (gameLevel.getCheckedRadioButtonId() == R.id.level_easy) {
				settingmanager.gameLevel = LEVEL_EASY;
			} else if (gameLevel.getCheckedRadioButtonId() == R.id.level_normal) {
				settingmanager.gameLevel = LEVEL_NORMAL;
			} else if (gameLevel.getCheckedRadioButtonId() == R.id.level_hard) {
				settingmanager.gameLevel = LEVEL_HARD;
			} else {
				settingmanager.gameLevel = LEVEL_NORMAL;
			}

			// The field is set directly and then also persisted through saveGameLevel.
			settingmanager.saveGameLevel(settingmanager.gameLevel);

			// 开局时调取计费接口判断是否可开局
			if (activity.bill.isFreeTime()
					|| activity.bill.activateGame("start")) {
				activity.startGame();
			}
			break;
		}
	};
}
