package com.veltenex.chinachess.mmhaohuab;

import com.veltenex.chinachess.mid.MID_ChessBoard;

/**
 * The game clock: each second while not paused it adds one to the time of the side to move
 * (black is the computer, red the person) and tells the listener.
 */
public class TimerThread extends Thread {
	public interface TimerListener {
		void updateTime(int computerTime, int personTime);
	}

	private static TimerThread self = null;
	private final ChessBoard board;
	private TimerListener listener;
	private volatile boolean paused = false;
	private volatile boolean exited = false;
	private volatile int computerTime = 0, personTime = 0;

	private TimerThread(ChessBoard board) {
		this.board = board;
	}

	/** The clock, started at once when it is new. */
	public static synchronized TimerThread getInstace(ChessBoard board) {
		if (self == null) {
			self = new TimerThread(board);
			self.start();
		}
		return self;
	}

	public void setListener(TimerListener listener) {
		this.listener = listener;
	}

	public void pauseTimer() {
		paused = true;
	}

	public void resumeTimer() {
		paused = false;
	}

	public void resetTimer() {
		computerTime = 0;
		personTime = 0;
	}

	public void exit() {
		exited = true;
		interrupt();
		synchronized (TimerThread.class) {
			if (self == this)
				self = null;
		}
	}

	public int getComputerTime() {
		return computerTime;
	}

	public int getPersonTime() {
		return personTime;
	}

	@Override
	public void run() {
		while (!exited) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			if (paused || exited)
				continue;
			if (board.getCurSide() == MID_ChessBoard.SIDE.BLACK)
				computerTime++;
			else
				personTime++;
			if (listener != null)
				listener.updateTime(computerTime, personTime);
		}
	}
}
