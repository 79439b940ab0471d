/*
 * Draws one Chinese chess game screen and turns touches on it into game actions. The constructor
 * scales fixed reference coordinates by the screen scale factors to get every position. onDraw
 * then paints the background, the board, a score or two-player header, the buttons, the clocks,
 * the last-move line and the pieces. Rules, AI and timing live in the ChessBoard, MID_ChessBoard,
 * AI_Thread and TimerThread instances the constructor obtains, and updateView() sends every redraw
 * request to parentView.updateCanvas(). The static mGameStatus moves between RUNNING, PAUSE and
 * STOP. release() recycles bitmaps and stops both worker threads.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.veltenex.chinachess.mid.MID_ChessBoard;

/**
 * Implements TimerListener so the timer can trigger redraws, and uses a Handler to receive
 * game-over, computer-done and time updates as messages.
 */
public class GameView extends AbstractView implements TimerThread.TimerListener {

	private static final String TAG = GameView.class.getSimpleName();

	/**
	 * Values of Message.what read by handler: GAME_OVER passes a string resource id in arg1 to
	 * showGameOver, COMPUTER_DONE redraws and then checks for game over, UPDATE_TIME only redraws.
	 */
	public static final int HANDLER_WHAT_GAME_OVER = 1;
	public static final int HANDLER_WHAT_COMPUTER_DONE = 2;
	public static final int HANDLER_WHAT_UPDATE_TIME = 3;
	public MainActivity activity;
	private ControlView parentView;
	// 参考实际尺寸
	private static final double REFERENCE_SMALL_BUTTON_RATE = 0.9;
	/**
	 * Layout in a reference coordinate space; the constructor multiplies each value by scaleValueW
	 * or scaleValueH, adds 0.5 and truncates to round. For example, board start Y 53 at
	 * scaleValueH 1.5 gives 79.5 + 0.5 = 80.
	 */
	private static final int REFERENCE_BOARD_GRID_W = 34;
	private static final int REFERENCE_BOARD_GRID_H = 34;
	private static final int REFERENCE_CHESS_BOARD_START_X = 0;
	private static final int REFERENCE_CHESS_BOARD_START_Y = 53;
	private static final int REFERENCE_CHESS_BOARD_END_X = 320;
	private static final int REFERENCE_CHESS_BOARD_END_Y = 425;
	private static final int REFERENCE_BUTTON_W = 68;
	private static final int REFERENCE_BUTTON_H = 30;
	private static final int REFERENCE_BUTTON_START_Y = 440;
	private static final int REFERENCE_CHESS_START_X = 23;
	private static final int REFERENCE_CHESS_START_Y = 84;
	private static final int REFERENCE_TOP_STATUS_START_X = 0;
	private static final int REFERENCE_TOP_STATUS_END_Y = 62;
	private static final int REFERENCE_TOP_LEVEL_STATUS_START_X = 250;
	private static final int REFERENCE_TOP_LEVEL_STATUS_START_Y = 22;
	private static final int REFERENCE_DRAW_NUM_W = 12;
	private static final int REFERENCE_DRAW_NUM_H = 20;
	private static final int REFERENCE_DRAW_WIN_LOSE_LEVEL_W = 60;
	private static final int REFERENCE_DRAW_WIN_LOSE_LEVEL_H = 28;

	private static final int REFERENCE_TOP_WIN_STATUS_START_X = REFERENCE_TOP_LEVEL_STATUS_START_X;
	private static final int REFERENCE_TOP_WIN_STATUS_START_Y = REFERENCE_TOP_LEVEL_STATUS_START_Y;

	// 实际尺寸
	private int gameModel;
	/**
	 * Shared with MID_ChessBoard; onDraw reads indices 0 to 3 as from-column, from-row, to-column,
	 * to-row of the latest move.
	 */
	private int[] meMoves;

	private MID_ChessBoard midBoard = null;
	/**
	 * Screen-to-reference ratios from MainActivity; every pixel position in the layout derives
	 * from these two values.
	 */
	public float scaleValueW, scaleValueH;
	private int screenWidth, screenHeight;
	private Bitmap bgBmp;
	public Bitmap boardBmp;
	private Bitmap numBmp_win, numBmp_lose, topUiBmp, pathPointBmp, sideBmp;
	public Bitmap btBmpUp_New = null, btBmpUPORDown_New = null;
	public Bitmap btBmpUP_PauseOrResume = null, btBmpUp_Pause = null,
			btBmpUp_Resume = null, btBmpUp_Undo = null,
			btBmpUp_giveup = null,btBmpUp_giveup_1 = null, btBmpUp_Save = null,
			bmp_redTurn = null, bmp_blackTurn = null, btBmpUp_Load = null,
			btBmpUp_Back = null;
	public Bitmap btBmpDown_New, btBmpDown_Pause, btBmpDown_Resume,
			btBmpDown_Undo, btBmpDown_giveup, btBmpDown_Save,
			btBmpDown_Load, btBmpDown_Back;
	private Bitmap bmpRedKing;
	private int bgBmpWidth, bgBmpHeight, boardBmpWidth, boardBmpHeight;
	public int boardStartY, boardEndY;
	private int oriBtWidth, oriBtHeight, turnWidth, turnHeight;
	public int chessStartX, chessStartY, boardGridW, boardGridH, boardGridHalfW,
			boardGridHalfH;
	private int topUiBmpWidth, topUiBmpHeight, oneTopUiBmpHeight,
			sideBmpWidth, sideBmpHeight, topNumBmpWidth,
			topNumBmpHeight, oneTopNumBmpWidth, topWinLoseStartX,
			topWinLoseLevelEndY, topLevelStartX, topLevelStartY,
			topWinLoseLevelWidth, topWinLoseLevelHeight, topSpace, topNumWidth,
			topNumHeight, topWinStartX, topWinStartY, topWinEndX, topWinEndY,
			topLoseStartX, topLoseStartY, topLoseEndX, topLoseEndY,
			topWinNumStartX, topWinNumStartY, topWinNumEndX, topWinNumEndY,
			topLoseNumStartX, topLoseNumStartY, topLoseNumEndX,
			topLoseNumEndY, topLevelEndX, topLevelEndY;
	/**
	 * Scratch rectangles reused by every draw helper; each drawBitmap call sets both first, so no
	 * value carries from one draw to the next.
	 */
	private Rect SrcRect, DstRect;
	private Paint paint, redPaint, blackPaint;
	private Point eventPoint;
	private ChessBoard board;

	/**
	 * Static, so each new GameView overwrites the button geometry for every reader of these
	 * fields.
	 */
	public static int buttonWidth, buttonHeight, smallButtonWidth,
			smallButtonHeight, buttonStartY, buttonEndY, smallButtonStartY,
			smallButtonEndY, buttonSpace;
	public static int btNewGameStartX, btNewGameEndX, btSaveStartX,
			btSaveEndX, btPauseStartX, btPauseEndX, btUndoStartX, btUndoEndX,
			btLoadStartX, btLoadEndX, btBackStartX, btBackEndX;
	private static int strTimeStartY, strComputerStartX, strPlayerStartX;

	/**
	 * Static, so the status outlives any one view; release() sets it back to STOP.
	 */
	public static GameStatus mGameStatus = GameStatus.STOP;
	private boolean isClickDown;
	private TimerThread timer;
	private AI_Thread mAiThread;
	private StringBuilder stringBuilder;

	public static enum GameStatus {
		RUNNING, PAUSE, STOP
	}

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread building
	 * the view, and messages posted from worker threads are handled on that thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_WHAT_GAME_OVER:
				showGameOver(msg.arg1);
				break;
			case HANDLER_WHAT_COMPUTER_DONE:
				updateView();
				board.checkGameOver(true);
				break;
			case HANDLER_WHAT_UPDATE_TIME:
				updateView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Order matters here: bitmaps must be decoded before their sizes feed the layout, and board
	 * must exist before the AI thread is built from it and before setGameLevel forwards the level
	 * to it. The timer listener is set last, before the status becomes RUNNING.
	 */
	public GameView(Context context, ControlView view) {
		super(context);
		activity = (MainActivity) context;
		parentView = view;
		gameModel = activity.getGameModel();
		midBoard = MID_ChessBoard.getInstace();
		meMoves = midBoard.meMoves;
		scaleValueW = MainActivity.getScaleWidth();
		scaleValueH = MainActivity.getScaleHeight();
		screenWidth = MainActivity.getScreenWidth();
		screenHeight = MainActivity.getScreenHeight();
		bgBmp = BitmapFactory
				.decodeResource(getResources(), R.drawable.background);
		boardBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.board);
		numBmp_win = BitmapFactory.decodeResource(getResources(),
				R.drawable.winnum);
		numBmp_lose = BitmapFactory.decodeResource(getResources(),
				R.drawable.losenum);
		topUiBmp = BitmapFactory
				.decodeResource(getResources(), R.drawable.topui);
		pathPointBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.pathpoint);
		sideBmp = BitmapFactory.decodeResource(getResources(), R.drawable.side);
		btBmpUp_New = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_up_new);
		btBmpUp_Pause = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_up_pause);
		btBmpUp_Resume = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_up_resume);
		btBmpUp_Undo = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_up_undo);
		btBmpUp_giveup = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_up_giveup);
		btBmpUp_giveup_1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_up_giveup_1);
		btBmpUp_Save = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_up_save);
		bmp_redTurn = BitmapFactory.decodeResource(getResources(), R.drawable.redturn);
		bmp_blackTurn = BitmapFactory.decodeResource(getResources(), R.drawable.blackturn);
		
		btBmpUp_Load = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_up_load);
		btBmpUp_Back = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_up_back);
		btBmpDown_New = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_down_new);
		btBmpDown_Pause = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_down_pause);
		btBmpDown_Resume = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_down_resume);
		btBmpDown_Undo = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_down_undo);
		btBmpDown_giveup = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_down_giveup);
		btBmpDown_Save = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_down_save);
		btBmpDown_Load = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_down_load);
		btBmpDown_Back = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_down_back);
		bmpRedKing = BitmapFactory.decodeResource(getResources(),
				R.drawable.red_king);
		
		// Initial button faces: the pause face is shown while running, and pauseGame/resumeGame
		// swap this alias between the pause and resume bitmaps.
		btBmpUP_PauseOrResume = btBmpUp_Pause;
		btBmpUPORDown_New = btBmpUp_New;

		bgBmpWidth = bgBmp.getWidth();
		bgBmpHeight = bgBmp.getHeight();
		boardBmpWidth = boardBmp.getWidth();
		boardBmpHeight = boardBmp.getHeight();

		// The board image stretches between these two rows at full screen width; at scale 1 that
		// is y 53 to 425.
		boardStartY = (int) (REFERENCE_CHESS_BOARD_START_Y * scaleValueH + 0.5f);
		boardEndY = (int) (REFERENCE_CHESS_BOARD_END_Y * scaleValueH + 0.5f);

		oriBtWidth = btBmpUp_New.getWidth();
		oriBtHeight = btBmpUp_New.getHeight();
		
		turnWidth = bmp_redTurn.getWidth();
		turnHeight = bmp_redTurn.getHeight();
		
		chessStartX = (int) (REFERENCE_CHESS_START_X * scaleValueW + 0.5f);
		chessStartY = (int) (REFERENCE_CHESS_START_Y * scaleValueH + 0.5f);
		boardGridW = (int) (REFERENCE_BOARD_GRID_W * scaleValueW + 0.5f);
		boardGridH = (int) (REFERENCE_BOARD_GRID_H * scaleValueH + 0.5f);
		boardGridHalfW = boardGridW / 2;
		boardGridHalfH = boardGridH / 2;
		topUiBmpWidth = topUiBmp.getWidth();
		topUiBmpHeight = topUiBmp.getHeight();
		// The top UI bitmap is five equal horizontal strips: strip 0 is the win label, strip 1 the
		// lose label, and strips 2 to 4 the easy, normal and hard labels.
		oneTopUiBmpHeight = topUiBmpHeight / 5;
		sideBmpWidth = sideBmp.getWidth();
		sideBmpHeight = sideBmp.getHeight();
		topNumBmpWidth = numBmp_win.getWidth();
		topNumBmpHeight = numBmp_win.getHeight();
		// The digit bitmap holds ten equal cells, so digit d is the source range d*w to (d+1)*w;
		// for w = 10, digit 3 is x 30 to 40.
		oneTopNumBmpWidth = topNumBmpWidth / 10;
		topWinLoseStartX = (int) (REFERENCE_TOP_STATUS_START_X * scaleValueW + 0.5f);
		topWinLoseLevelEndY = (int) (REFERENCE_TOP_STATUS_END_Y * scaleValueH + 0.5f);
		topLevelStartX = (int) (REFERENCE_TOP_LEVEL_STATUS_START_X
				* scaleValueW + 0.5f);
		topLevelStartY = (int) (REFERENCE_TOP_LEVEL_STATUS_START_Y
				* scaleValueH + 0.5f);
		topWinLoseLevelWidth = (int) (REFERENCE_DRAW_WIN_LOSE_LEVEL_W
				* scaleValueW + 0.5f);
		topWinLoseLevelHeight = (int) (REFERENCE_DRAW_WIN_LOSE_LEVEL_H
				* scaleValueH + 0.5f);
		// The gap is the height left in the top status area after two label rows, split into
		// three. The integer division happens before the +0.5f is added. At scale 1: (62 - 56) / 3
		// = 2, so the win row spans 4 to 32 and the lose row spans 32 to 60.
		topSpace = (int) ((topWinLoseLevelEndY - topWinLoseLevelHeight * 2) / 3 + 0.5f);
		topNumWidth = (int) (REFERENCE_DRAW_NUM_W * scaleValueW + 0.5f);
		topNumHeight = topWinLoseLevelHeight;
		topWinStartX = topWinLoseStartX;
		topWinStartY = topSpace + topSpace;
		topWinEndX = topWinLoseStartX + topWinLoseLevelWidth;
		topWinEndY = topWinStartY + topWinLoseLevelHeight;
		topLoseStartX = topWinLoseStartX;
		topLoseStartY = topWinEndY;
		topLoseEndX = topWinEndX;
		topLoseEndY = topLoseStartY + topWinLoseLevelHeight;
		topWinNumStartX = topWinEndX;
		topWinNumStartY = topWinStartY;
		topWinNumEndX = topWinNumStartX + topNumWidth;
		topWinNumEndY = topWinEndY;
		topLoseNumStartX = topLoseEndX;
		topLoseNumStartY = topLoseStartY;
		topLoseNumEndX = topLoseNumStartX + topNumWidth;
		topLoseNumEndY = topLoseEndY;
		topLevelEndX = topLevelStartX + topWinLoseLevelWidth;
		topLevelEndY = topLevelStartY + topWinLoseLevelHeight;
		
		buttonWidth = (int) (REFERENCE_BUTTON_W * scaleValueW + 0.5f);
		// Height is scaled by the width factor too, so the button keeps the proportions of the
		// width scale.
		buttonHeight = (int) (REFERENCE_BUTTON_H * scaleValueW + 0.5f);
		smallButtonWidth = (int) (buttonWidth * REFERENCE_SMALL_BUTTON_RATE + 0.5);
		smallButtonHeight = (int) (buttonHeight * REFERENCE_SMALL_BUTTON_RATE + 0.5);
		buttonStartY = (int) (REFERENCE_BUTTON_START_Y * scaleValueH + 0.5f);
		buttonEndY = buttonStartY + buttonHeight;
		smallButtonStartY = (int) (buttonStartY
				+ (buttonHeight - smallButtonHeight) / 2 + 0.5f);
		smallButtonEndY = smallButtonStartY + smallButtonHeight;
		// Five equal gaps around two large and two small buttons. At scale 1 on a 320-wide screen:
		// buttons 68, small buttons 61, (320 - 136 - 122) / 5 = 12. That gives new 12–80, save
		// 92–153, pause 165–226 and undo 238–306.
		buttonSpace = (int) ((screenWidth - buttonWidth * 2 - smallButtonWidth
				* 2) / 5 + 0.5f);
		btNewGameStartX = buttonSpace;
		btNewGameEndX = btNewGameStartX + buttonWidth;
		btSaveStartX = btNewGameEndX + buttonSpace;
		btSaveEndX = btSaveStartX + smallButtonWidth;
		btPauseStartX = btSaveEndX + buttonSpace;
		btPauseEndX = btPauseStartX + smallButtonWidth;
		btUndoStartX = btPauseEndX + buttonSpace;
		btUndoEndX = btUndoStartX + buttonWidth;

		// Clock text baselines sit 7 scaled pixels above the button row. The computer clock is
		// just right of the new-game button, and the player clock starts 5 scaled pixels left of
		// the undo button.
		strTimeStartY = (int) (buttonStartY - (7 * scaleValueH + 0.5f));
		strComputerStartX = (int) (btNewGameStartX + (5 * scaleValueW + 0.5f));
		strPlayerStartX = (int) (btUndoStartX - (5 * scaleValueW + 0.5f));
		SrcRect = new Rect();
		DstRect = new Rect();
		eventPoint = new Point();
		paint = new Paint();
		redPaint = new Paint();
		blackPaint = new Paint();
		paint.setColor(Color.RED);
		paint.setTypeface(Typeface.SERIF);
		// Text sizes scale with the height factor: 12 for clocks and the undo count, 14 bold for
		// the two-player win counts.
		paint.setTextSize((int) (12 * scaleValueH + 0.5f));
		redPaint.setColor(Color.RED);
		redPaint.setFakeBoldText(true);
		redPaint.setTypeface(Typeface.SERIF);
		redPaint.setTextSize((int) (14 * scaleValueH + 0.5f));
		blackPaint.setColor(Color.BLACK);
		blackPaint.setFakeBoldText(true);
		blackPaint.setTypeface(Typeface.SERIF);
		blackPaint.setTextSize((int) (14 * scaleValueH + 0.5f));
		board = ChessBoard.getInstace(context, this);
		mAiThread = AI_Thread.getInstace(board, this);
		mAiThread.start();
		setGameLevel(SettingManager.getInstace(null).getGameLevel());

		stringBuilder = new StringBuilder();
		timer = TimerThread.getInstace(board);
		timer.setListener(this);
		mGameStatus = GameStatus.RUNNING;
		PayBilling.gameState = 1;
	}

	@Override
	public void release() {
		DstRect = null;
		DstRect = null;
		if (!btBmpUp_New.isRecycled()) {
			btBmpUp_New.recycle();
			btBmpUp_New = null;
		}
		if (!btBmpUPORDown_New.isRecycled()) {
			btBmpUPORDown_New.recycle();
			btBmpUPORDown_New = null;
		}
		if (!btBmpUP_PauseOrResume.isRecycled()) {
			btBmpUP_PauseOrResume.recycle();
			btBmpUP_PauseOrResume = null;
		}
		if (!btBmpUp_Pause.isRecycled()) {
			btBmpUp_Pause.recycle();
			btBmpUp_Pause = null;
		}
		if (!btBmpUp_Resume.isRecycled()) {
			btBmpUp_Resume.recycle();
			btBmpUp_Resume = null;
		}
		if (!btBmpUp_Undo.isRecycled()) {
			btBmpUp_Undo.recycle();
			btBmpUp_Undo = null;
		}
		if (!btBmpUp_Save.isRecycled()) {
			btBmpUp_Save.recycle();
			btBmpUp_Save = null;
		}
		if (!btBmpUp_Load.isRecycled()) {
			btBmpUp_Load.recycle();
			btBmpUp_Load = null;
		}
		if (!btBmpUp_Back.isRecycled()) {
			btBmpUp_Back.recycle();
			btBmpUp_Back = null;
		}
		if (!bgBmp.isRecycled()) {
			bgBmp.recycle();
			bgBmp = null;
		}
		if (!boardBmp.isRecycled()) {
			boardBmp.recycle();
			boardBmp = null;
		}
		if (!bmpRedKing.isRecycled()) {
			bmpRedKing.recycle();
			bmpRedKing = null;
		}
		// join blocks until the AI thread ends; an interrupt while waiting is only logged, and the
		// field is cleared either way.
		board.release();
		midBoard.release();
		mAiThread.stopThread();
		try {
			mAiThread.join();
		} catch (InterruptedException e) {
			Log.e(TAG, e.toString());
		}
		mAiThread = null;

		// The timer field is nulled here; pauseGame and resumeGame check for null, but
		// showGameOver and showGameResult do not.
		timer.exit();
		timer = null;

		mGameStatus = GameStatus.STOP;
		System.gc();
	}

	/**
	 * Pauses the clock first so time does not run while the dialog is open.
	 */
	public void showGameOver(int strID) {
		timer.pauseTimer();
		activity.showGameOverDialog(strID);
	}
	
	public void showGameResult(int strID){
		timer.pauseTimer();
		activity.showResultDialog(strID);
	}

	public GameStatus getGameStatus() {
		return mGameStatus;
	}

	/**
	 * Set only by the pause button in onTouchEvent; pauseGame() called from elsewhere leaves it
	 * unchanged, so it is true only after a user pause.
	 */
	private boolean mPauseKeyPressed = false;

	public boolean isPauseKeyPressed() {
		return mPauseKeyPressed;
	}

	/**
	 * Drawn first because every later layer paints over it. The background stretches to the full
	 * screen, and the board image stretches to the rows between boardStartY and boardEndY.
	 */
	private void drawBackground(Canvas canvas) {
		SrcRect.set(0, 0, bgBmpWidth, bgBmpHeight);
		DstRect.set(0, 0, screenWidth, screenHeight);
		canvas.drawBitmap(bgBmp, SrcRect, DstRect, null);
		// 绘制象棋棋盘
		SrcRect.set(0, 0, boardBmpWidth, boardBmpHeight);
		DstRect.set(0, boardStartY, screenWidth, boardEndY);
		canvas.drawBitmap(boardBmp, SrcRect, DstRect, null);
	}

	private void drawTopBackground(Canvas canvas) {
		// 绘制'赢：、输：'
		SrcRect.set(0, 0, topUiBmpWidth, oneTopUiBmpHeight);
		DstRect.set(topWinStartX, topWinStartY, topWinEndX, topWinEndY);
		canvas.drawBitmap(topUiBmp, SrcRect, DstRect, null);
		SrcRect.set(0, oneTopUiBmpHeight, topUiBmpWidth, oneTopUiBmpHeight * 2);
		DstRect.set(topLoseStartX, topLoseStartY, topLoseEndX, topLoseEndY);
		canvas.drawBitmap(topUiBmp, SrcRect, DstRect, null);
		// 绘制胜数、败数
		int winNum = activity.getWinNum();
		int loseNum = activity.getLoseNum();
		int[] winNumList = new int[10];
		int[] loseNumList = new int[10];
		int i = 0;
		int lastDigitIndex;
		// Digits are collected least significant first and then drawn from the highest index down,
		// so they read left to right. For 305 the list is [5,0,3], lastDigitIndex is 2, and the
		// digits come out as 3,0,5. Zero needs its own branch because the loop would collect no
		// digits. Ten slots are enough for any non-negative int.
		if (winNum != 0) {
			while (winNum != 0) {
				winNumList[i] = winNum % 10;
				winNum = winNum / 10;
				i++;
			}
			lastDigitIndex = i - 1;
			for (i = lastDigitIndex; i >= 0; i--) {
				SrcRect.set(oneTopNumBmpWidth * winNumList[i], 0,
						oneTopNumBmpWidth * (winNumList[i] + 1), topNumBmpHeight);
				// The digit k positions from the left shifts right by k * topNumWidth. At scale 1
				// the win number starts at x 60, so 305 fills 60–72, 72–84 and 84–96.
				DstRect.set(topWinNumStartX + topNumWidth * (lastDigitIndex - i),
						topWinNumStartY, topWinNumEndX + topNumWidth
								* (lastDigitIndex - i), topWinEndY);
				canvas.drawBitmap(numBmp_win, SrcRect, DstRect, null);
			}
		} else {
			SrcRect.set(0, 0, oneTopNumBmpWidth, topNumBmpHeight);
			DstRect.set(topWinNumStartX, topWinNumStartY, topWinNumEndX,
					topWinEndY);
			canvas.drawBitmap(numBmp_win, SrcRect, DstRect, null);
		}

		// The lose count follows the same digit steps as the win count, using loseNumList, the
		// lose row and numBmp_lose.
		if (loseNum != 0) {
			i = 0;
			while (loseNum != 0) {
				loseNumList[i] = loseNum % 10;
				loseNum = loseNum / 10;
				i++;
			}
			lastDigitIndex = i - 1;
			for (i = lastDigitIndex; i >= 0; i--) {
				SrcRect.set(oneTopNumBmpWidth * loseNumList[i], 0,
						oneTopNumBmpWidth * (loseNumList[i] + 1), topNumBmpHeight);
				DstRect.set(topLoseNumStartX + topNumWidth * (lastDigitIndex - i),
						topLoseNumStartY, topLoseNumEndX + topNumWidth
								* (lastDigitIndex - i), topLoseEndY);
				canvas.drawBitmap(numBmp_lose, SrcRect, DstRect, null);
			}
		} else {
			SrcRect.set(0, 0, oneTopNumBmpWidth, topNumBmpHeight);
			DstRect.set(topLoseNumStartX, topLoseNumStartY, topLoseNumEndX,
					topLoseEndY);
			canvas.drawBitmap(numBmp_lose, SrcRect, DstRect, null);
		}
		// 绘制难度等级
		int gameLevel = activity.getGameLevel();
		switch(gameLevel){
		case StartManager.LEVEL_EASY:
			SrcRect.set(0, oneTopUiBmpHeight * 2, topUiBmpWidth, oneTopUiBmpHeight * 3);
			DstRect.set(topLevelStartX, topLevelStartY, topLevelEndX, topLevelEndY);
			canvas.drawBitmap(topUiBmp, SrcRect, DstRect, null);
			break;
		case StartManager.LEVEL_NORMAL:
			SrcRect.set(0, oneTopUiBmpHeight * 3, topUiBmpWidth, oneTopUiBmpHeight * 4);
			DstRect.set(topLevelStartX, topLevelStartY, topLevelEndX, topLevelEndY);
			canvas.drawBitmap(topUiBmp, SrcRect, DstRect, null);
			break;
		case StartManager.LEVEL_HARD:
			SrcRect.set(0, oneTopUiBmpHeight * 4, topUiBmpWidth, oneTopUiBmpHeight * 5);
			DstRect.set(topLevelStartX, topLevelStartY, topLevelEndX, topLevelEndY);
			canvas.drawBitmap(topUiBmp, SrcRect, DstRect, null);
			break;
		default:
			break;
		}
	}

	private void drawPeoToPeoTopBackground(Canvas canvas) {
		// 绘制'认输'
		SrcRect.set(0, 0, oriBtWidth, oriBtHeight);
		DstRect.set(btNewGameStartX, topLevelStartY, btNewGameEndX, topLevelEndY);
		canvas.drawBitmap(btBmpUp_giveup_1, SrcRect, DstRect, null);
		SrcRect.set(0, 0, sideBmpWidth, sideBmpHeight);
		DstRect.set(btPauseStartX, topLevelStartY-30, btPauseEndX, topLevelEndY-5);
		SrcRect.set(0, sideBmpHeight, sideBmpWidth, sideBmpHeight * 2);
		DstRect.set(btPauseStartX, topLevelStartY+30, btPauseEndX, topLevelEndY+55);
		
		// 绘制红方、黑方胜数
		int redWinNum = activity.getRedWinNum();
		int blackWinNum = activity.getBlackWinNum();
		int[] redWinNumList = new int[10];
		int[] blackWinNumList = new int[10];
		// The counts are drawn as text at the pause button's right edge: red 60 pixels above the
		// board top, black at the board top. These offsets are raw pixels, not scaled.
		canvas.drawText("红方："+redWinNum, btPauseEndX, boardStartY-60, redPaint);
		canvas.drawText("黑方："+blackWinNum, btPauseEndX, boardStartY, blackPaint);
		int i = 0;
		int lastDigitIndex;
		if (redWinNum != 0) {
			while (redWinNum != 0) {
				redWinNumList[i] = redWinNum % 10;
				redWinNum = redWinNum / 10;
				i++;
			}
			lastDigitIndex = i - 1;
			for (i = lastDigitIndex; i >= 0; i--) {
				SrcRect.set(oneTopNumBmpWidth * redWinNumList[i], 0,
						oneTopNumBmpWidth * (redWinNumList[i] + 1), topNumBmpHeight);
				DstRect.set(topLevelStartX +10+52 + topNumWidth * (lastDigitIndex - i),
						topWinNumStartY-2, topLevelEndX-10 + topNumWidth
								* (lastDigitIndex - i), topWinEndY-2);
			}
		} else {
			SrcRect.set(0, 0, oneTopNumBmpWidth, topNumBmpHeight);
			DstRect.set(btPauseEndX, topLevelStartY-20,
					btUndoStartX, topLevelStartY-20);
		}

		if (blackWinNum != 0) {
			i = 0;
			while (blackWinNum != 0) {
				blackWinNumList[i] = blackWinNum % 10;
				blackWinNum = blackWinNum / 10;
				i++;
			}
			lastDigitIndex = i - 1;
			for (i = lastDigitIndex; i >= 0; i--) {
				SrcRect.set(oneTopNumBmpWidth * blackWinNumList[i], 0,
						oneTopNumBmpWidth * (blackWinNumList[i] + 1), topNumBmpHeight);
				DstRect.set(topLevelStartX +10+52 + topNumWidth * (lastDigitIndex - i),
						topLoseNumStartY-17, topLevelEndX-10 + topNumWidth
								* (lastDigitIndex - i), topLoseEndY-17);
			}
		} else {
			SrcRect.set(0, 0, oneTopNumBmpWidth, topNumBmpHeight);
			DstRect.set(btPauseEndX, topLoseNumStartY-17,
					btUndoStartX, topLoseEndY-17);
		}
	}

	private void drawBottomBackground(Canvas canvas) {
		// 绘制'新游戏、保存、暂停、悔棋'
		SrcRect.set(0, 0, oriBtWidth, oriBtHeight);
		DstRect.set(btNewGameStartX, buttonStartY, btNewGameEndX, buttonEndY);
		canvas.drawBitmap(btBmpUPORDown_New, SrcRect, DstRect, null);
		DstRect.set(btSaveStartX, smallButtonStartY, btSaveEndX,
				smallButtonEndY);
		canvas.drawBitmap(btBmpUp_Save, SrcRect, DstRect, null);
		DstRect.set(btPauseStartX, smallButtonStartY, btPauseEndX,
				smallButtonEndY);
		canvas.drawBitmap(btBmpUP_PauseOrResume, SrcRect, DstRect, null);
		DstRect.set(btUndoStartX, buttonStartY, btUndoEndX, buttonEndY);
		canvas.drawBitmap(btBmpUp_Undo, SrcRect, DstRect, null);

		// A value of -1 hides the remaining-undo text; any other value is printed 12 pixels below
		// the undo button.
		if(PayBilling.undonums != -1){
			// 绘制悔棋剩余
			canvas.drawText("剩余："+PayBilling.undonums+"次", btUndoStartX, buttonEndY+12,
					paint);
		}
	}

	private void drawPeoToPeoBottomBackground(Canvas canvas) {
		// 绘制'新游戏、保存、暂停、认输、悔棋'
		SrcRect.set(0, 0, oriBtWidth, oriBtHeight);
		DstRect.set(btNewGameStartX, buttonStartY, btNewGameEndX, buttonEndY);
		canvas.drawBitmap(btBmpUPORDown_New, SrcRect, DstRect, null);
		DstRect.set(btSaveStartX, smallButtonStartY, btSaveEndX,
				smallButtonEndY);
		canvas.drawBitmap(btBmpUp_Save, SrcRect, DstRect, null);
		DstRect.set(btPauseStartX, smallButtonStartY, btPauseEndX,
				smallButtonEndY);
		canvas.drawBitmap(btBmpUP_PauseOrResume, SrcRect, DstRect, null);
		
		// The give-up button fills the strip from 30 pixels above the board's bottom edge to the
		// button row. onTouchEvent tests the same strip for a give-up touch.
		DstRect.set(btUndoStartX, boardEndY-30, btUndoEndX, buttonStartY);
		canvas.drawBitmap(btBmpUp_giveup, SrcRect, DstRect, null);
		
		DstRect.set(btUndoStartX, buttonStartY, btUndoEndX, buttonEndY);
		canvas.drawBitmap(btBmpUp_Undo, SrcRect, DstRect, null);

		if(PayBilling.undonums != -1){
			// 绘制悔棋剩余
			canvas.drawText("剩余："+PayBilling.undonums+"次", btUndoStartX, buttonEndY+12,
					paint);
		}
	}
	
	/**
	 * The red-turn marker goes near the bottom edge of the board, and the black-turn marker sits
	 * in the lose row of the header. Both use the save column shifted 50 pixels right.
	 */
	private void showSideTurn(Canvas canvas, MID_ChessBoard.SIDE mside){
		SrcRect.set(0, 0, turnWidth, turnHeight);
		if(mside==MID_ChessBoard.SIDE.RED){
			DstRect.set(btSaveStartX+50, boardEndY-30, btSaveEndX+50, buttonStartY);
			canvas.drawBitmap(bmp_redTurn, SrcRect, DstRect, null);
		}else{
			DstRect.set(btSaveStartX+50, topLoseStartY+20, btSaveEndX+50, topLoseEndY+17);
			canvas.drawBitmap(bmp_blackTurn, SrcRect, DstRect, null);
		}
	}

	/**
	 * Formats seconds as HH:MM:SS, adding a leading zero to any part below 10. 3725 becomes
	 * 01:02:05. Hours above 99 print with more digits. stringBuilder is cleared with setLength(0)
	 * before each clock.
	 */
	private void drawTimeBackground(Canvas canvas) {
		int time = timer.getComputerTime();
		stringBuilder.setLength(0);
		stringBuilder.append("电脑:");
		int data = (time / 3600);
		if (data <= 9) {
			stringBuilder.append(0);
		}
		stringBuilder.append(data);
		stringBuilder.append(":");
		data = ((time / 60) % 60);
		if (data <= 9) {
			stringBuilder.append(0);
		}
		stringBuilder.append(data);
		stringBuilder.append(":");
		data = (time % 60);
		if (data <= 9) {
			stringBuilder.append(0);
		}
		stringBuilder.append(data);
		canvas.drawText(stringBuilder.toString(), strComputerStartX,
				strTimeStartY, paint);
		time = timer.getPersonTime();
		stringBuilder.setLength(0);
		stringBuilder.append("玩家:");
		data = (time / 3600);
		if (data <= 9) {
			stringBuilder.append(0);
		}
		stringBuilder.append(data);
		stringBuilder.append(":");
		data = ((time / 60) % 60);
		if (data <= 9) {
			stringBuilder.append(0);
		}
		stringBuilder.append(data);
		stringBuilder.append(":");
		data = (time % 60);
		if (data <= 9) {
			stringBuilder.append(0);
		}
		stringBuilder.append(data);
		canvas.drawText(stringBuilder.toString(), strPlayerStartX,
				strTimeStartY, paint);
	}

	/**
	 * Decodes a new bitmap on every call; it is not cached or recycled here.
	 */
	public Bitmap getIconByID(int iconID) {
		return BitmapFactory.decodeResource(getResources(), iconID);
	}

	/**
	 * 暂停游戏
	 */
	public void pauseGame() {
		// Only the user-facing state changes here: the clock pauses, music pauses, the button
		// shows the resume face, and the status becomes PAUSE.
		if (timer != null) {
			timer.pauseTimer();
		}
		activity.pauseMusic();
		btBmpUP_PauseOrResume = btBmpUp_Resume;
		mGameStatus = GameStatus.PAUSE;
	}

	/**
	 * 恢复游戏
	 */
	public void resumeGame() {
		// Mirrors pauseGame: the clock and music restart, the pause face returns, and the status
		// becomes RUNNING.
		if (timer != null) {
			timer.resumeTimer();
		}
		activity.resumeMusic();
		btBmpUP_PauseOrResume = btBmpUp_Pause;
		mGameStatus = GameStatus.RUNNING;
	}

	/**
	 * 悔棋
	 */
	public boolean undoStep() {
		// Needs at least one recorded action. buyProps is evaluated first on every attempt, and
		// gameModel 5 only matters when buyProps returns false.
		if (meMoves != null && midBoard.actionList.size() > 0) {
			if (activity.bill.buyProps(PayBilling.PROPS.UNDOSTEP)||gameModel==5)
				return board.undoStep();
			else
				return false;
		}
		return false;
	}

	/**
	 * 设置难度
	 */
	public void setGameLevel(int gameLevel) {
		// Only the three known levels are forwarded; any other value leaves the board's level as
		// it was.
		switch (gameLevel) {
		case StartManager.LEVEL_EASY:
			board.setLevel(StartManager.LEVEL_EASY);
			break;
		case StartManager.LEVEL_NORMAL:
			board.setLevel(StartManager.LEVEL_NORMAL);
			break;
		case StartManager.LEVEL_HARD:
			board.setLevel(StartManager.LEVEL_HARD);
			break;
		}

	}

	public boolean newGame() {
		// The clock is reset and restarted, music resumes, the status becomes RUNNING and the view
		// redraws, even when the board reset returns false.
		boolean result = board.resetChessBoard();
		timer.resetTimer();
		timer.resumeTimer();
		activity.resumeMusic();
		mGameStatus = GameStatus.RUNNING;
		updateView();
		activity.playStartMusic();
		return result;

	}

	public Chess[] getAllChess() {
		return board.getChessArray();
	}

	public Point getEventPoint() {
		return eventPoint;
	}

	public boolean saveChessBoard(SaveManager saveManager, String fileName) {
		try {
			// Any exception from saving is logged and reported as false.
			saveManager.saveData(board.getChessArray(),fileName);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
		return true;
	}

	/**
	 * 加载存档
	 * 步骤： 1、读入存档
	 *        2、人人对战时恢复当前走棋方
	 *        3、刷新棋盘
	 */
	public boolean loadChessBoard(SaveManager saveManager, String fileName) {
		try {
			saveManager.loadData(board.getChessArray(),fileName);
			// The saved mode replaces the current one. The side to move is restored only for the
			// two-player mode.
			gameModel = saveManager.loadCurModel(fileName);
			if (gameModel == UndoPaySelectManager.MODEL_PEO_TO_PEO) {
				MID_ChessBoard.SIDE nowSide = saveManager.loadCurSide(fileName);
				midBoard.setCurSide(nowSide);
			}
			// Rebuilds the board from the loaded pieces only after the model and side are
			// restored.
			board.updateChessBoard();

		} catch (Exception e) {
			Log.e(TAG, "0000003");
			Log.e(TAG, e.toString());
			Log.e(TAG, "0000004");
			return false;
		}
		// Reached only on success: the clocks start again from reset, and the status is forced to
		// RUNNING.
		timer.resetTimer();
		mGameStatus = GameStatus.RUNNING;
		updateView();
		return true;
	}

	public void updateView() {
		parentView.updateCanvas();
	}
	
	private void drawAllChess(Canvas canvas){
		board.drawAllChess(canvas);
	}
	
	private final Paint movePaintMe = new Paint();

	@Override
	public void onDraw(Canvas canvas) {
		// Layers in order: background and board, then mode-specific header, buttons and either the
		// turn marker or the clocks, then the last-move line, and finally the pieces on top.
		drawBackground(canvas);
		
		if (gameModel == UndoPaySelectManager.MODEL_PEO_TO_PEO) {
			drawPeoToPeoTopBackground(canvas);
			drawPeoToPeoBottomBackground(canvas);
			showSideTurn(canvas,midBoard.getCurSide());
			
		} else {
			drawTopBackground(canvas);
			drawBottomBackground(canvas);
			drawTimeBackground(canvas);
		}
		// 绘制最近一步的走棋路线
		if (meMoves != null && midBoard.actionList.size() > 0) {
			// Reconfigured on every frame, including a new dash effect. Alpha 100 out of 255 keeps
			// the pieces under the line visible.
			movePaintMe.setColor(Color.argb(100, 0, 0, 255)); // 半透明蓝色
			movePaintMe.setStrokeWidth((int)(3*MainActivity.getScaleHeight()+0.5f));
			 PathEffect effects = new DashPathEffect(
					  new float[] { 5, 5, 5, 5 }, 1);
			 movePaintMe.setPathEffect(effects);
			movePaintMe.setStyle(Paint.Style.STROKE);
			// A grid point is chessStartX + column * boardGridW. At scale 1, column 4, row 9 gives
			// x = 23 + 136 = 159 and y = 84 + 306 = 390.
			int fromX = chessStartX + meMoves[0] * boardGridW;
			int fromY = chessStartY + meMoves[1] * boardGridH;
			int toX = chessStartX + meMoves[2] * boardGridW;
			int toY = chessStartY + meMoves[3] * boardGridH;
			canvas.drawLine(fromX, fromY, toX, toY, movePaintMe);
		}
		drawAllChess(canvas);
		
		// activateGame is called only when isFreeTime() is false, feeErr equals 9999 and
		// _isSendPay is false.
		if (activity.bill.isFreeTime()||MainActivity.feeErr != 9999||MainActivity._isSendPay) {
			
		}else{
			activity.bill.activateGame("gaming");
		}

	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Returns false so every key press passes through unconsumed.
		return false;
	}

	@Override
	public boolean onKeyUp(int keycode, KeyEvent event) {
		return super.onKeyUp(keycode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles touches in three stages: the button row, then the two-player give-up zones, then
		// the board. The action type is checked only for ACTION_CANCEL, so every delivered event
		// inside a button's rectangle runs that button's branch.
		boolean handled = true;
		boolean isGiveup = false;
		if (event.getY() >= buttonStartY && event.getY() <= buttonEndY) {
			if (event.getX() >= btNewGameStartX
					&& event.getX() <= btNewGameEndX) {
				// The new-game button only pauses the clock and opens the dialog with the restart
				// text; no reset happens in this branch.
				showGameOver(R.string.game_restart);
				updateView();
			} else if (event.getX() >= btUndoStartX
					&& event.getX() <= btUndoEndX) {
				
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (isClickDown) {
						isClickDown = false;
					} else {
						isClickDown = true;
					}
				}
				// A successful undo restarts the clock, which may have been paused by a dialog,
				// and redraws.
				if (undoStep()) {
					Log.e("###########", "hui qi ...");
					timer.resumeTimer();
					updateView();
				}
				
			} else if (event.getX() >= btPauseStartX
					&& event.getX() <= btPauseEndX) {
				// Toggles between RUNNING and PAUSE; in STOP the button does nothing.
				if (mGameStatus == GameStatus.PAUSE) {
					mPauseKeyPressed = false;
					resumeGame();
				} else if (mGameStatus == GameStatus.RUNNING) {
					mPauseKeyPressed = true;
					pauseGame();
				}
			} else if (event.getX() >= btSaveStartX
					&& event.getX() <= btSaveEndX) {
				// 暂停计时器
				timer.pauseTimer();
				// The timer is paused before the dialog opens, so saving takes no game time.
				activity.openSaveDialog();
			}
			updateView();
		}
		
		// 人人对战：认输按钮
		if (gameModel == UndoPaySelectManager.MODEL_PEO_TO_PEO&&midBoard.getGameStatus()==0) {
			if (event.getX() >= btUndoStartX
					&& event.getX() <= btUndoEndX&&event.getY(0)>=boardEndY-30
					&& event.getY()<=buttonStartY) {
				midBoard.setGameStatus(-1);
				board.checkGameOverPeoToPeo(true);
				isGiveup = true;
			}
			if (event.getX() >= btNewGameStartX
					&& event.getX() <= btNewGameEndX&&event.getY(0)>=topLevelStartY
					&& event.getY()<=topLevelEndY) {
				midBoard.setGameStatus(1);
				board.checkGameOverPeoToPeo(true);
				isGiveup = true;
			}
		}
		
		// 未认输时处理棋盘上的点击
		if (event.getX() <= bgBmpWidth && event.getY() <= bgBmpHeight&&!isGiveup) {
			if(board.checkGameOver(false)){
				showGameOver(R.string.game_over);
				return true;
			}else{
				eventPoint.x = (int) event.getX();
				eventPoint.y = (int) event.getY();
				// A point the board does not accept leaves handled true. A point accepted while
				// the game is not running returns false.
				boolean isconfirm = board.ConfirmPiecePoint(eventPoint);
				if (isconfirm) {
					if (mGameStatus == GameStatus.RUNNING) {
						if(gameModel == UndoPaySelectManager.MODEL_PEO_TO_PEO){
							// Red is tried before black with the same point. Each side that moves
							// redraws and checks for game over, and a finished game ends the
							// handling at once.
							boolean redMoved = board.eventOnRedChess(eventPoint);
							if(redMoved){
								Log.d(TAG, "need to update ui, curent side "+board.getCurSide());
								updateView();
								if(board.checkGameOverPeoToPeo(true)){
									return true;
								}
							}
							boolean blackMoved = board.eventOnBlackChess(eventPoint);
							if(blackMoved){
								Log.d(TAG, "need to update ui, curent side "+board.getCurSide());
								updateView();
								if(board.checkGameOverPeoToPeo(true)){
									return true;
								}
							}
						}else if (board.eventOnChess(eventPoint)) {
							Log.d(TAG, "need to update ui, curent side "+board.getCurSide());
							updateView();
							if (!board.checkGameOver(true)) {
								mAiThread.resumeThread();
							}
						}
					} else {
						handled = false;
					}
				}
			}
		}
		return handled;
	}

	@Override
	public void updateTime(int computerTime, int personTime) {
		updateView();
	}

	/**
	 * Delegates to the activity.
	 */
	public boolean saveWinLoseNum(boolean isWin) {
		return activity.saveWinLoseNum(isWin);
	}
	
	/**
	 * Delegates to the activity.
	 */
	public boolean saveRedOrBlackWinNum(boolean isRed) {
		return activity.saveRedOrBlackWinNum(isRed);
	}
}
