/*
 * Keeps one shared object over the private "SETTING" preferences file, which holds the game level,
 * the game model, the music switch and four result counters. Each getter reads its key with a
 * fixed default. Each saver writes one key and commits it at once. The public gameLevel field
 * mirrors the stored level: the constructor reads it and saveGameLevel updates it. getInstace
 * builds the object only when it gets a context. openSettingDialog shows the music choice and, on
 * OK, stores it and switches the player.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

/** The stored settings and results, and the settings dialog. */
public class SettingManager {
	/**
	 * Null until getInstace is first given a non-null context, and null again after release(), so
	 * the next call with a context builds a fresh object.
	 */
	private static SettingManager self = null;
	private final Context context;
	private final SharedPreferences preferences;
	/**
	 * Changes only in the constructor and in saveGameLevel, so it can differ from the stored value
	 * if the key is written some other way.
	 */
	public int gameLevel;

	private SettingManager(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
		gameLevel = getGameLevel();
	}

	/** A null context gives the existing instance. */
	public static SettingManager getInstace(Context context) {
		// If no instance exists yet, a null context returns null, so callers that pass null need
		// an earlier call that gave a context.
		if (self == null && context != null)
			self = new SettingManager(context);
		return self;
	}

	public void release() {
		self = null;
	}

	public int getGameLevel() {
		// A level that was never saved reads as LEVEL_NORMAL.
		return preferences.getInt("gameLevel", StartManager.LEVEL_NORMAL);
	}

	public void saveGameLevel(int level) {
		gameLevel = level;
		// commit() writes synchronously and returns whether the write succeeded; that result is
		// dropped here, but the counter savers below pass it on.
		preferences.edit().putInt("gameLevel", level).commit();
	}

	public int getGameModel() {
		// A model that was never saved reads as people vs computer.
		return preferences.getInt("gameModel", UndoPaySelectManager.MODEL_PEO_TO_COMP);
	}

	public void saveGameModel(int model) {
		preferences.edit().putInt("gameModel", model).commit();
	}

	public boolean getMusicOnOff() {
		// Music counts as on until a choice is stored.
		return preferences.getBoolean("music", true);
	}

	public int getWinNum() {
		return preferences.getInt("winNum", 0);
	}

	public int getLoseNum() {
		return preferences.getInt("loseNum", 0);
	}

	public boolean saveWinLoseNum(boolean isWin) {
		String key = isWin ? "winNum" : "loseNum";
		// Read, add one, write: a stored winNum of 3 becomes 4, and a missing key counts as 0, so
		// the first win stores 1. Returns commit's success.
		return preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).commit();
	}

	public int getRedWinNum() {
		return preferences.getInt("redWinNum", 0);
	}

	public int getBlackWinNun() {
		return preferences.getInt("blackWinNum", 0);
	}

	public boolean saveRedOrBlackWinNum(boolean isRed) {
		String key = isRed ? "redWinNum" : "blackWinNum";
		// Works the same way for the red and black counters of people vs people games.
		return preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).commit();
	}

	/** The music dialog: OK stores the choice and applies it at once. */
	public void openSettingDialog() {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.game_setting, null);
		final RadioGroup musicSet = (RadioGroup) dialogView.findViewById(R.id.music_set);
		// The radio group starts at the stored value, so Cancel leaves both the preference and the
		// music as they were.
		musicSet.check(getMusicOnOff() ? R.id.music_on : R.id.music_off);
		new AlertDialog.Builder(context).setTitle(R.string.music_setting).setView(dialogView)
				.setPositiveButton(R.string.bt_str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Any checked button other than music_on, or none at all, counts as off.
						boolean on = musicSet.getCheckedRadioButtonId() == R.id.music_on;
						// The choice is committed first, then the player is started or paused,
						// then MainActivity is told; the cast needs the context to be a
						// MainActivity.
						preferences.edit().putBoolean("music", on).commit();
						if (on)
							AudioPlayer.getInstace(context).Play();
						else
							AudioPlayer.getInstace(context).Pause();
						((MainActivity) context).playStartMusicOn(on);
					}
				}).setNegativeButton(R.string.bt_str_cancel, null).show();
	}
}
