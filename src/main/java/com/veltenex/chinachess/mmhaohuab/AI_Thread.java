package com.veltenex.chinachess.mmhaohuab;

import com.veltenex.chinachess.mid.MID_ChessBoard;

/**
 * The computer player's thread. It sleeps until resumeThread(); then, when black is to move, it
 * plays the computer's move and tells GameView's handler.
 */
public class AI_Thread extends Thread {
	private static AI_Thread self = null;
	private final ChessBoard board;
	private final GameView gameView;
	private boolean resumed = false;
	private boolean stopped = false;

	private AI_Thread(ChessBoard board, GameView gameView) {
		this.board = board;
		this.gameView = gameView;
	}

	public static synchronized AI_Thread getInstace(ChessBoard board, GameView gameView) {
		if (self == null)
			self = new AI_Thread(board, gameView);
		return self;
	}

	public synchronized void resumeThread() {
		resumed = true;
		notifyAll();
	}

	/** Ends the thread after its current move; the next game gets a new one. */
	public void stopThread() {
		synchronized (this) {
			stopped = true;
			notifyAll();
		}
		synchronized (AI_Thread.class) {
			if (self == this)
				self = null;
		}
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				while (!resumed && !stopped) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (stopped)
					return;
				resumed = false;
			}
			if (board.getCurSide() == MID_ChessBoard.SIDE.BLACK && board.computerMove())
				gameView.handler.sendEmptyMessage(GameView.HANDLER_WHAT_COMPUTER_DONE);
		}
	}
}
