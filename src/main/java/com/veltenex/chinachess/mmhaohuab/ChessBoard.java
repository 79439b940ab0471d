package com.veltenex.chinachess.mmhaohuab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.veltenex.chinachess.mid.MID_ChessBoard;

/**
 * The game on screen: the 32 pieces kept in step with MID_ChessBoard, the player's taps, the
 * computer's move and the end of the game.
 */
public class ChessBoard {
	private static ChessBoard self = null;

	private static final int[] KIND_ORDER = { MID_ChessBoard.KING, MID_ChessBoard.ADVISOR,
			MID_ChessBoard.ADVISOR, MID_ChessBoard.ELEPHANT, MID_ChessBoard.ELEPHANT,
			MID_ChessBoard.HORSE, MID_ChessBoard.HORSE, MID_ChessBoard.CHARIOT,
			MID_ChessBoard.CHARIOT, MID_ChessBoard.CANNON, MID_ChessBoard.CANNON,
			MID_ChessBoard.PAWN, MID_ChessBoard.PAWN, MID_ChessBoard.PAWN, MID_ChessBoard.PAWN,
			MID_ChessBoard.PAWN };
	private static final int[] RED_ICONS = { 0, R.drawable.red_king, R.drawable.red_bishop,
			R.drawable.red_elephant, R.drawable.red_horse, R.drawable.red_car,
			R.drawable.red_canon, R.drawable.red_pawn };
	private static final int[] BLACK_ICONS = { 0, R.drawable.black_king, R.drawable.black_bishop,
			R.drawable.black_elephant, R.drawable.black_horse, R.drawable.black_car,
			R.drawable.black_canon, R.drawable.black_pawn };

	private final Context context;
	private final GameView gameView;
	private final MID_ChessBoard midBoard;
	private final Chess[] chessArray = new Chess[32];
	private final Bitmap selectedBmp;
	private final Rect dstRect = new Rect();
	private int level = StartManager.LEVEL_NORMAL;
	/** The selected piece's column and row, or -1. */
	private int selColumn = -1, selRow = -1;
	private boolean overShown = false;

	private ChessBoard(Context context, GameView gameView) {
		this.context = context;
		this.gameView = gameView;
		midBoard = MID_ChessBoard.getInstace();
		for (int i = 0; i < 32; i++) {
			MID_ChessBoard.SIDE side = i < 16 ? MID_ChessBoard.SIDE.RED : MID_ChessBoard.SIDE.BLACK;
			int kind = KIND_ORDER[i % 16];
			int icon = i < 16 ? RED_ICONS[kind] : BLACK_ICONS[kind];
			chessArray[i] = new Chess(side, kind, gameView.getIconByID(icon));
		}
		selectedBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected);
		resetChessBoard();
	}

	public static synchronized ChessBoard getInstace(Context context, GameView gameView) {
		if (self == null)
			self = new ChessBoard(context, gameView);
		return self;
	}

	public void release() {
		self = null;
	}

	public Chess[] getChessArray() {
		return chessArray;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public MID_ChessBoard.SIDE getCurSide() {
		return midBoard.getCurSide();
	}

	public synchronized boolean resetChessBoard() {
		midBoard.reset();
		selColumn = selRow = -1;
		overShown = false;
		syncChess();
		return true;
	}

	/** Places the pieces where the rules board has them. */
	private void syncChess() {
		for (Chess chess : chessArray)
			chess.alive = false;
		for (int r = 0; r < 10; r++) {
			for (int c = 0; c < 9; c++) {
				int code = midBoard.getPiece(c, r);
				for (Chess chess : chessArray) {
					if (code != 0 && !chess.alive && chess.getCode() == code) {
						chess.alive = true;
						chess.column = c;
						chess.row = r;
						break;
					}
				}
			}
		}
	}

	/**
	 * After SaveManager.loadData filled the pieces: the rules board from them, no history. The
	 * side to move stays as set, but against the computer the player is to move.
	 */
	public synchronized void updateChessBoard() {
		MID_ChessBoard.SIDE side = midBoard.getCurSide();
		if (gameView.activity.getGameModel() != UndoPaySelectManager.MODEL_PEO_TO_PEO)
			side = MID_ChessBoard.SIDE.RED;
		midBoard.clear();
		midBoard.setCurSide(side);
		for (Chess chess : chessArray)
			if (chess.alive)
				midBoard.setPiece(chess.column, chess.row, chess.getCode());
		selColumn = selRow = -1;
		overShown = false;
	}

	/** Turns the touch point into the nearest column and row; true when it is on the board. */
	public boolean ConfirmPiecePoint(Point point) {
		point.x = Math.round((float) (point.x - gameView.chessStartX) / gameView.boardGridW);
		point.y = Math.round((float) (point.y - gameView.chessStartY) / gameView.boardGridH);
		return point.x >= 0 && point.x < 9 && point.y >= 0 && point.y < 10;
	}

	/** People vs computer: the player is red. */
	public boolean eventOnChess(Point point) {
		return eventOnSide(MID_ChessBoard.SIDE.RED, point);
	}

	public boolean eventOnRedChess(Point point) {
		return eventOnSide(MID_ChessBoard.SIDE.RED, point);
	}

	public boolean eventOnBlackChess(Point point) {
		return eventOnSide(MID_ChessBoard.SIDE.BLACK, point);
	}

	/** A tap of the side on its turn: selects its own piece or moves the selected one. */
	private synchronized boolean eventOnSide(MID_ChessBoard.SIDE side, Point point) {
		if (midBoard.getCurSide() != side || midBoard.getGameStatus() != 0)
			return false;
		int code = midBoard.getPiece(point.x, point.y);
		if (code != 0 && (code > 0) == (side == MID_ChessBoard.SIDE.RED)) {
			selColumn = point.x;
			selRow = point.y;
			playSound(SoundPlayer.INDEX_CHIOCE);
			gameView.updateView();
			return false;
		}
		if (selColumn < 0)
			return false;
		if (!midBoard.isLegalMove(selColumn, selRow, point.x, point.y)) {
			playSound(SoundPlayer.INDEX_WRONG);
			return false;
		}
		move(new int[] { selColumn, selRow, point.x, point.y });
		return true;
	}

	private void move(int[] m) {
		int captured = midBoard.makeMove(m[0], m[1], m[2], m[3]);
		selColumn = selRow = -1;
		syncChess();
		if (midBoard.isInCheck(midBoard.getCurSide()))
			playSound(SoundPlayer.INDEX_CHECK);
		else
			playSound(captured != 0 ? SoundPlayer.INDEX_CAPTURED : SoundPlayer.INDEX_MOVE);
	}

	/**
	 * The computer's move for black at the set level. The search runs on a copy, so the screen
	 * stays free meanwhile; the move is played only if the position has not changed since.
	 */
	public boolean computerMove() {
		MID_ChessBoard work;
		synchronized (this) {
			if (midBoard.getCurSide() != MID_ChessBoard.SIDE.BLACK || midBoard.getGameStatus() != 0)
				return false;
			work = midBoard.copy();
		}
		int[] m = work.searchBestMove(level);
		synchronized (this) {
			if (m == null || !midBoard.samePosition(work))
				return false;
			move(m);
			return true;
		}
	}

	public synchronized void drawAllChess(Canvas canvas) {
		for (Chess chess : chessArray) {
			if (!chess.alive)
				continue;
			setCellRect(chess.column, chess.row);
			canvas.drawBitmap(chess.bitmap, null, dstRect, null);
		}
		if (selColumn >= 0) {
			setCellRect(selColumn, selRow);
			canvas.drawBitmap(selectedBmp, null, dstRect, null);
		}
	}

	private void setCellRect(int column, int row) {
		int x = gameView.chessStartX + column * gameView.boardGridW;
		int y = gameView.chessStartY + row * gameView.boardGridH;
		dstRect.set(x - gameView.boardGridHalfW, y - gameView.boardGridHalfH,
				x + gameView.boardGridW - gameView.boardGridHalfW,
				y + gameView.boardGridH - gameView.boardGridHalfH);
	}

	/** People vs computer: true while the game is over; show reports it the first time. */
	public boolean checkGameOver(boolean show) {
		return checkOver(show, false);
	}

	public boolean checkGameOverPeoToPeo(boolean show) {
		return checkOver(show, true);
	}

	private synchronized boolean checkOver(boolean show, boolean peoToPeo) {
		int status = midBoard.getGameStatus();
		if (status == 0 && midBoard.hasLegalMove(midBoard.getCurSide()))
			return false;
		if (show && !overShown) {
			overShown = true;
			if (status == 0) {
				status = midBoard.getCurSide() == MID_ChessBoard.SIDE.RED ? -1 : 1;
				midBoard.setGameStatus(status);
			}
			boolean redWon = status == 1;
			int winner;
			if (peoToPeo) {
				playSound(SoundPlayer.INDEX_WIN);
				gameView.saveRedOrBlackWinNum(redWon);
				winner = redWon ? R.string.game_peo_to_peo_red_winner
						: R.string.game_peo_to_peo_black_winner;
			} else {
				playSound(redWon ? SoundPlayer.INDEX_WIN : SoundPlayer.INDEX_LOSE);
				gameView.saveWinLoseNum(redWon);
				winner = redWon ? R.string.game_red_winner : R.string.game_black_winner;
			}
			gameView.handler.obtainMessage(GameView.HANDLER_WHAT_GAME_OVER, winner, 0)
					.sendToTarget();
		}
		return true;
	}

	/**
	 * People vs people takes back the last move; vs computer the computer's reply and the
	 * player's move, so that red is to move again.
	 */
	public synchronized boolean undoStep() {
		if (!midBoard.undoMove())
			return false;
		if (gameView.activity.getGameModel() != UndoPaySelectManager.MODEL_PEO_TO_PEO
				&& midBoard.getCurSide() != MID_ChessBoard.SIDE.RED)
			midBoard.undoMove();
		selColumn = selRow = -1;
		overShown = false;
		syncChess();
		return true;
	}

	private void playSound(int index) {
		SoundPlayer.getInstace(context).playSounds(index);
	}
}
