/*
 * Tests the game screen end to end by tapping cells and buttons, then checking the shared
 * MID_ChessBoard. The checks cover pieces, side to move, the actionList history, meMoves, the
 * result dialogs and the counters. Games start against the computer at the easy level, except one
 * people vs people game. Cases cover a computer reply with the clocks running, a refused move,
 * mate built by hand from the Chess objects, undo and the undo purchase dialog, pause, new game,
 * and giving up.
 */
package com.veltenex.chinachess.mmhaohuab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.veltenex.chinachess.mid.MID_ChessBoard;

import java.util.Arrays;

import org.junit.Test;

public class GameViewTest extends AppTestBase {

	private MID_ChessBoard mid() {
		return MID_ChessBoard.getInstace();
	}

	private String latestTitle() {
		// Gives the title of the newest dialog, which is how results and confirmations are
		// checked.
		return shadowOf((AlertDialog) latestDialog()).getTitle().toString();
	}

	@Test
	public void vsComputerPlayerMovesComputerAnswersAndClocksRun() throws Exception {
		startGameVsComputer();
		// Moves the red cannon from (1,7) to the centre file.
		move(1, 7, 4, 7);
		assertEquals(MID_ChessBoard.CANNON, mid().getPiece(4, 7));
		waitForComputer();

		assertEquals(MID_ChessBoard.SIDE.RED, mid().getCurSide());
		// One red move plus the computer's reply; index 1 is the reply.
		assertEquals(2, mid().actionList.size());
		int[] reply = mid().actionList.get(1);
		// The first four entries of an action are its coordinates, and they match meMoves.
		assertArrayEquals(Arrays.copyOf(reply, 4), mid().meMoves);
		// The reply's destination now holds a black piece, which is negative.
		assertTrue(mid().getPiece(reply[2], reply[3]) < 0);
		// Waits just over one second so the clock ticks at least once.
		Thread.sleep(1100);
		// A null board returns the clock that is already running.
		TimerThread timer = TimerThread.getInstace(null);
		assertTrue(timer.getPersonTime() + timer.getComputerTime() > 0);
		// Drawing the whole screen in this state must not throw.
		controlView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void illegalDestinationIsRefused() {
		startGameVsComputer();
		// A chariot cannot move diagonally, so the board, the history and the turn stay as they
		// were.
		move(0, 9, 1, 8);
		assertEquals(MID_ChessBoard.CHARIOT, mid().getPiece(0, 9));
		assertEquals(0, mid().actionList.size());
		assertEquals(MID_ChessBoard.SIDE.RED, mid().getCurSide());
	}

	@Test
	public void mateEndsGameWithWinnerDialogAndWinCount() {
		startGameVsComputer();
		Chess[] chess = gameView().getAllChess();
		// Every piece is taken off, then four are put back with the indices noted beside them.
		for (Chess c : chess)
			c.alive = false;
		place(chess[0], 3, 9); // red king
		place(chess[7], 0, 1); // red chariots
		place(chess[8], 8, 5);
		place(chess[16], 4, 0); // black king
		ChessBoard.getInstace(null, null).updateChessBoard();

		// Same mate as in the unit test: the chariot on row 0 checks, the one on row 1 covers the
		// king's step, and the red king holds file 3.
		move(8, 5, 8, 0);
		// Status 1 means red has won; -1 below means black has won.
		assertEquals(1, mid().getGameStatus());
		assertEquals(activity.getString(R.string.game_red_winner), latestTitle());
		assertEquals(1, activity.getWinNum());
		assertEquals(0, activity.getLoseNum());
		// Tapping after the end shows game_over and leaves the counter at 1.
		tapCell(0, 1); // a finished game only shows its end again
		assertEquals(activity.getString(R.string.game_over), latestTitle());
		assertEquals(1, activity.getWinNum());
	}

	private void place(Chess chess, int column, int row) {
		chess.alive = true;
		chess.column = column;
		chess.row = row;
	}

	@Test
	public void undoTakesBackMovePairAndSpendsUndos() throws Exception {
		startGameVsComputer();
		move(1, 7, 4, 7);
		waitForComputer();
		// The +5 offsets put the tap just inside the button's top-left corner.
		tap(GameView.btUndoStartX + 5, GameView.buttonStartY + 5);
		// The first undo takes back both moves, red's and the computer's.
		assertEquals(0, mid().actionList.size());
		assertEquals(MID_ChessBoard.CANNON, mid().getPiece(1, 7));
		assertEquals(0, PayBilling.undonums);

		move(1, 7, 4, 7);
		waitForComputer();
		tap(GameView.btUndoStartX + 5, GameView.buttonStartY + 5);
		// The second undo is refused and the pay dialog opens instead, so both moves stay.
		assertEquals(2, mid().actionList.size());
		AlertDialog pay = UndoPaySelectManager.getInstace(null).dialog;
		assertSame(pay, latestDialog());
		pay.findViewById(R.id.pay_undostep_5).performClick(); // the order is answered unpaid
		// Runs the posted answer to the order, which closes the dialog without adding undos.
		idle();
		assertFalse(pay.isShowing());
		assertEquals(0, PayBilling.undonums);
	}

	@Test
	public void pauseStopsTheGameAndNewGameStartsAgain() {
		startGameVsComputer();
		tap(GameView.btPauseStartX + 5, GameView.buttonStartY + 5);
		// While paused, taps on the board do not move pieces.
		assertEquals(GameView.GameStatus.PAUSE, gameView().getGameStatus());
		move(1, 7, 4, 7);
		assertEquals(0, mid().actionList.size());
		tap(GameView.btPauseStartX + 5, GameView.buttonStartY + 5);
		assertEquals(GameView.GameStatus.RUNNING, gameView().getGameStatus());

		// A move is made first, so the reset that follows has something to clear.
		move(1, 7, 4, 7);
		tap(GameView.btNewGameStartX + 5, GameView.buttonStartY + 5);
		assertEquals(activity.getString(R.string.game_restart), latestTitle());
		// Only after the restart confirmation is accepted are the history and the cannon reset.
		clickDialogButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, mid().actionList.size());
		assertEquals(MID_ChessBoard.CANNON, mid().getPiece(1, 7));
	}

	@Test
	public void peoToPeoAlternatesTurnsAndGiveUpsEndTheGame() {
		// The model is stored before startGame, so the game reads it.
		SettingManager.getInstace(null).saveGameModel(UndoPaySelectManager.MODEL_PEO_TO_PEO);
		activity.startGame();
		idle();
		move(1, 7, 4, 7);
		assertEquals(MID_ChessBoard.SIDE.BLACK, mid().getCurSide());
		// Red tries to move again while it is black's turn, and the cannon stays on (7,7).
		move(7, 7, 7, 3); // red's turn is over
		assertEquals(MID_ChessBoard.CANNON, mid().getPiece(7, 7));
		move(1, 2, 4, 2);
		assertEquals(-MID_ChessBoard.CANNON, mid().getPiece(4, 2));
		assertEquals(MID_ChessBoard.SIDE.RED, mid().getCurSide());

		// A tap near the lower edge of the board, in the undo button's column, is red giving up;
		// the later tap near the top is black giving up.
		tap(GameView.btUndoStartX + 5, gameView().boardEndY - 15); // red gives up
		assertEquals(-1, mid().getGameStatus());
		assertEquals(activity.getString(R.string.game_peo_to_peo_black_winner), latestTitle());
		// A give-up adds to the other side's people vs people counter.
		assertEquals(1, activity.getBlackWinNum());

		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the result dialog starts a new game, so the status returns to 0.
		idle();
		assertEquals(0, mid().getGameStatus());
		tap(GameView.btNewGameStartX + 5, 30); // black gives up
		assertEquals(1, mid().getGameStatus());
		assertEquals(activity.getString(R.string.game_peo_to_peo_red_winner), latestTitle());
		assertEquals(1, activity.getRedWinNum());
		// Counters persist across games, so black keeps its 1.
		assertEquals(1, activity.getBlackWinNum());
	}
}
