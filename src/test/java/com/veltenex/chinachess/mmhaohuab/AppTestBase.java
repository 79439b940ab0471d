/*
 * Base for the Robolectric tests of the app. Before each test it builds MainActivity through
 * create, start, resume and visible, and runs queued main-looper work; after each test it pauses,
 * stops and destroys the activity. Helpers turn board cells into pixels from the GameView's origin
 * and grid sizes, and send down/up touch pairs to the shared ControlView. Other helpers press
 * dialog buttons, wait for the computer's thread, and start a game at the easy level. Shared
 * objects are fetched with null arguments, so they must have been built by the activity.
 */
package com.veltenex.chinachess.mmhaohuab;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.veltenex.chinachess.mid.MID_ChessBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts MainActivity as the launcher does and drives it by touches and dialog buttons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startApp() {
		controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		activity = controller.get();
		// Runs the work posted during start-up, so the first screen is in place before the test
		// begins.
		idle();
	}

	@After
	public void stopApp() {
		controller.pause().stop().destroy();
	}

	protected void idle() {
		// Runs every task that is due on the main looper; posted messages from handlers and
		// threads only arrive through this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected ControlView controlView() {
		return ControlView.getInstace(null);
	}

	protected GameView gameView() {
		// The cast throws if the current screen is not the game, so a game must be started first.
		return (GameView) controlView().getCurrentView();
	}

	protected void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down and up share one time and one point, which makes a plain tap; idle() then lets any
		// dialog or redraw it posts take place.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		controlView().dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
		controlView().dispatchTouchEvent(up);
		idle();
	}

	protected void tapCell(int column, int row) {
		GameView view = gameView();
		// Cells sit on grid lines: if chessStartX were 20 and boardGridW 30, column 4 would land
		// at x 140.
		tap(view.chessStartX + column * view.boardGridW, view.chessStartY + row * view.boardGridH);
	}

	protected void move(int fromColumn, int fromRow, int toColumn, int toRow) {
		tapCell(fromColumn, fromRow);
		tapCell(toColumn, toRow);
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected void clickDialogButton(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		idle();
	}

	/** Lets the computer's thread answer and its message reach the game. */
	protected void waitForComputer() throws InterruptedException {
		// Polls every 50 ms, at most 400 times (20 s), while black is to move. The extra sleep and
		// idle() let the message the computer thread posts reach the game.
		for (int i = 0; i < 400 && MID_ChessBoard.getInstace().getCurSide() == MID_ChessBoard.SIDE.BLACK; i++)
			Thread.sleep(50);
		Thread.sleep(50);
		idle();
	}

	/** Starts a game vs computer at the easy level the way the start dialog does. */
	protected void startGameVsComputer() {
		// The level is stored before startGame, so the new game reads the easy level.
		SettingManager.getInstace(null).saveGameLevel(StartManager.LEVEL_EASY);
		activity.startGame();
		idle();
	}
}
