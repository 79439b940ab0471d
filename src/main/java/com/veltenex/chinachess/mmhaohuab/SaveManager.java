/*
 * Writes and reads saved games as text files and runs the save and load dialogs. saveData writes
 * the pieces, the model and the side. loadData, loadCurModel and loadCurSide each read the whole
 * file again and take their own lines, so the piece array must have the same order and length as
 * when it was saved. A tapped save goes through load(), which reads the model, checks the
 * people-vs-people purchase, may start a game, and then hands the file to GameView.loadChessBoard.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenex.chinachess.mid.MID_ChessBoard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved games in the app's private storage, one file a save: a line "column row alive" for each
 * piece, then the game model, then the side to move.
 */
public class SaveManager {
	private static SaveManager self = null;
	private final MainActivity activity;

	private SaveManager(MainActivity activity) {
		this.activity = activity;
	}

	public static SaveManager getInstace(MainActivity activity) {
		if (self == null && activity != null)
			self = new SaveManager(activity);
		return self;
	}

	public void release() {
		self = null;
	}

	/**
	 * Line i holds piece i, so with a 32-piece array the model falls on index 32 and the side on
	 * index 33. Those are the fixed indices that loadCurModel and loadCurSide read.
	 */
	public void saveData(Chess[] chess, String fileName) throws IOException {
		PrintWriter out = new PrintWriter(activity.openFileOutput(fileName, Context.MODE_PRIVATE));
		for (Chess c : chess)
			out.println(c.column + " " + c.row + " " + (c.alive ? 1 : 0));
		out.println(SettingManager.getInstace(activity).getGameModel());
		// The side comes from the MID_ChessBoard instance, not from the pieces passed in, and is
		// written by its enum name, such as RED.
		out.println(MID_ChessBoard.getInstace().getCurSide());
		out.close();
		// PrintWriter keeps write and close errors to itself, so checkError after close is the
		// only way a failure turns into an IOException here.
		if (out.checkError())
			throw new IOException("cannot write " + fileName);
	}

	private List<String> readLines(String fileName) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(activity.openFileInput(fileName)));
		List<String> lines = new ArrayList<String>();
		try {
			for (String line = in.readLine(); line != null; line = in.readLine())
				lines.add(line);
		} finally {
			// In finally, so the file is closed even when readLine throws.
			in.close();
		}
		return lines;
	}

	public void loadData(Chess[] chess, String fileName) throws IOException {
		List<String> lines = readLines(fileName);
		for (int i = 0; i < chess.length; i++) {
			// Each line splits on single spaces into column, row and alive. alive is true only for
			// the exact text 1. A short file throws IndexOutOfBoundsException and a bad number
			// throws NumberFormatException, not IOException.
			String[] f = lines.get(i).split(" ");
			chess[i].column = Integer.parseInt(f[0]);
			chess[i].row = Integer.parseInt(f[1]);
			chess[i].alive = f[2].equals("1");
		}
	}

	public int loadCurModel(String fileName) throws IOException {
		return Integer.parseInt(readLines(fileName).get(32));
	}

	public MID_ChessBoard.SIDE loadCurSide(String fileName) throws IOException {
		// valueOf throws IllegalArgumentException unless the line is exactly a SIDE name.
		return MID_ChessBoard.SIDE.valueOf(readLines(fileName).get(33));
	}

	/** Saves the game shown under the typed name; the game runs again when the dialog closes. */
	public void openSaveDialog() {
		// The cast expects the current screen to be a GameView.
		final GameView gameView = (GameView) ControlView.getInstace(activity).getCurrentView();
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.save_dialog, null);
		final EditText etFileName = (EditText) dialogView.findViewById(R.id.etFileName);
		// The list shows every file in the app's private directory. Saving under a name already
		// listed replaces that file, because MODE_PRIVATE overwrites it.
		String[] saves = activity.fileList();
		((TextView) dialogView.findViewById(R.id.txtView))
				.setText(saves.length == 0 ? R.string.txt_no_save_file : R.string.txt_save_info1);
		((ListView) dialogView.findViewById(R.id.listView)).setAdapter(
				new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, saves));
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.save_game)
				.setView(dialogView)
				.setPositiveButton(R.string.bt_str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = etFileName.getText().toString().trim();
						int result;
						// The name is trimmed, and an empty name shows a prompt instead of saving.
						if (name.length() == 0)
							result = R.string.txt_input_info1;
						else if (gameView.saveChessBoard(SaveManager.this, name))
							result = R.string.save_ok;
						else
							result = R.string.save_fail;
						Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(R.string.bt_str_cancel, null).create();
		// Dismiss follows OK, Cancel or back alike, so the game resumes on every way out.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				gameView.resumeGame();
			}
		});
		dialog.show();
	}

	/**
	 * Lists the saves; the one tapped is loaded into the game shown, or into a new game from the
	 * main menu. A people-vs-people save needs that mode bought.
	 */
	public void openLoadDialog() {
		final String[] saves = activity.fileList();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.load_game)
				.setNegativeButton(R.string.bt_str_cancel, null);
		if (saves.length == 0)
			builder.setMessage(R.string.txt_no_save_file);
		else
			builder.setItems(saves, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(activity, load(saves[which]), Toast.LENGTH_SHORT).show();
				}
			});
		builder.show();
	}

	/**
	 * Returns a string resource ID for the toast. Only the model is read before anything changes,
	 * so an unreadable file leaves the screen and settings as they were.
	 */
	private int load(String fileName) {
		int model;
		try {
			model = loadCurModel(fileName);
		} catch (Exception e) {
			return R.string.load_fail;
		}
		if (model == UndoPaySelectManager.MODEL_PEO_TO_PEO && !activity.bill.buyPeoToPeoFunc())
			return R.string.not_activity_or_buy_ptp_load_ok;
		// The model is stored before any game is started or loaded.
		SettingManager.getInstace(activity).saveGameModel(model);
		ControlView controlView = ControlView.getInstace(activity);
		// From any other screen a game is started first, because the cast below expects a GameView
		// to be current.
		if (controlView.getCurrentViewType() != AbstractView.ViewType.GAME)
			activity.startGame();
		GameView gameView = (GameView) controlView.getCurrentView();
		return gameView.loadChessBoard(this, fileName) ? R.string.load_ok : R.string.load_fail;
	}
}
