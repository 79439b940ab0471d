/*
 * Shows the dialog that chooses between playing another person and playing the computer, with the
 * choice stored in SettingManager already checked. Confirming saves the new choice. The
 * people-vs-people path starts a game only when activity.bill.buyPeoToPeoFunc() returns true. The
 * computer path opens StartManager's dialog instead of starting a game. One shared instance comes
 * from getInstace.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

/** The game-model dialog: people vs computer leads on to the level dialog. */
public class GameModelManager {
	private static GameModelManager self = null;
	private final MainActivity activity;

	private GameModelManager(MainActivity activity) {
		this.activity = activity;
	}

	public static GameModelManager getInstace(MainActivity activity) {
		// A null activity before the first creation leaves the instance null, and the call returns
		// null.
		if (self == null && activity != null)
			self = new GameModelManager(activity);
		return self;
	}

	public void release() {
		self = null;
	}

	public void openModelDialog() {
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.game_model, null);
		final RadioGroup modelSet = (RadioGroup) dialogView.findViewById(R.id.model_set);
		final SettingManager setting = SettingManager.getInstace(activity);
		modelSet.check(setting.getGameModel() == UndoPaySelectManager.MODEL_PEO_TO_PEO
				? R.id.peo_to_peo : R.id.peo_to_comp);
		new AlertDialog.Builder(activity).setTitle(R.string.game_model).setView(dialogView)
				.setPositiveButton(R.string.model_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (modelSet.getCheckedRadioButtonId() == R.id.peo_to_peo) {
							setting.saveGameModel(UndoPaySelectManager.MODEL_PEO_TO_PEO);
							// The model is saved as people vs people even when this returns false
							// and no game starts.
							if (activity.bill.buyPeoToPeoFunc())
								activity.startGame();
						} else {
							setting.saveGameModel(UndoPaySelectManager.MODEL_PEO_TO_COMP);
							StartManager.getInstace(activity).openStartDialog();
						}
					}
				}).setNegativeButton(R.string.model_back, null).show();
	}
}
