/*
 * Tests saving and loading games. A save goes through the game screen's save button and its
 * file-name dialog; a load picks the first entry of the load dialog, either from the main menu box
 * or through openLoadDialog. A snapshot of each Chess's column, row and alive flag is compared
 * before and after. Other cases: a blank name writes no file, and a people vs people save restores
 * the side to move.
 */
package com.veltenex.chinachess.mmhaohuab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.veltenex.chinachess.mid.MID_ChessBoard;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SaveManagerTest extends AppTestBase {

	private void saveAs(String name) {
		// The save button on the game screen, 5 px inside its corner.
		tap(GameView.btSaveStartX + 5, GameView.buttonStartY + 5);
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.etFileName)).setText(name);
		// Pressing OK saves under the typed name.
		clickDialogButton(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private void loadFirstSave() {
		activity.openLoadDialog();
		idle();
		shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
		idle();
	}

	/**
	 * Three entries per piece: column, row, and 1 if it is alive, 0 if not.
	 */
	private int[] positions() {
		Chess[] chess = gameView().getAllChess();
		int[] p = new int[chess.length * 3];
		for (int i = 0; i < chess.length; i++) {
			p[i * 3] = chess[i].column;
			p[i * 3 + 1] = chess[i].row;
			p[i * 3 + 2] = chess[i].alive ? 1 : 0;
		}
		return p;
	}

	@Test
	public void saveThenLoadFromMainMenuRestoresThePieces() throws Exception {
		startGameVsComputer();
		// The red cannon jumps from (1,7) over the black cannon on (1,2) and lands on (1,0).
		move(1, 7, 1, 0); // the cannon takes the horse
		waitForComputer();
		// The snapshot is taken after the computer's reply, so it matches what is saved.
		int[] saved = positions();
		saveAs("game1");
		assertEquals(activity.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());
		// Saving leaves the game running.
		assertEquals(GameView.GameStatus.RUNNING, gameView().getGameStatus());

		activity.openMainMenu();
		tap(160, 300); // the main menu's load box
		// Picks the first saved file, the only one that exists here.
		shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
		idle();

		assertEquals(activity.getString(R.string.load_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(AbstractView.ViewType.GAME, controlView().getCurrentViewType());
		// Every piece's column, row and alive flag match the snapshot.
		assertArrayEquals(saved, positions());
	}

	@Test
	public void emptyNameSavesNothing() {
		startGameVsComputer();
		// A name of spaces only gets the input_info1 toast, and the app's file list stays empty.
		saveAs("  ");
		assertEquals(activity.getString(R.string.txt_input_info1), ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.fileList().length);
	}

	@Test
	public void peoToPeoSaveBringsBackTheSideToMove() {
		PayBilling.buyIdx = 4;
		// People vs people is paid first, as in the main activity test.
		activity.bill.mmIAPListener.onBillingFinish(1001, new HashMap<String, String>());
		SettingManager.getInstace(null).saveGameModel(UndoPaySelectManager.MODEL_PEO_TO_PEO);
		activity.startGame();
		idle();
		move(1, 7, 4, 7);
		saveAs("pvp");
		// The new game puts red to move, so the later load has to restore black.
		gameView().newGame();
		assertEquals(MID_ChessBoard.SIDE.RED, MID_ChessBoard.getInstace().getCurSide());

		loadFirstSave();
		assertEquals(MID_ChessBoard.SIDE.BLACK, MID_ChessBoard.getInstace().getCurSide());
		assertEquals(MID_ChessBoard.CANNON, MID_ChessBoard.getInstace().getPiece(4, 7));
		// After the load it is black's turn, and black's cannon move is accepted.
		move(1, 2, 4, 2); // black plays on
		assertEquals(-MID_ChessBoard.CANNON, MID_ChessBoard.getInstace().getPiece(4, 2));
	}
}
