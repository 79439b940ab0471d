package com.veltenex.chinachess.mmhaohuab;

import android.graphics.Bitmap;

import com.veltenex.chinachess.mid.MID_ChessBoard;

/**
 * One piece: its side, its kind (MID_ChessBoard.KING..PAWN), where it stands and whether it is
 * still on the board.
 */
public class Chess {
	public final MID_ChessBoard.SIDE side;
	public final int kind;
	public final Bitmap bitmap;
	public int column, row;
	public boolean alive = true;

	public Chess(MID_ChessBoard.SIDE side, int kind, Bitmap bitmap) {
		this.side = side;
		this.kind = kind;
		this.bitmap = bitmap;
	}

	/** The board's code for this piece: the kind, negative for black. */
	public int getCode() {
		return side == MID_ChessBoard.SIDE.RED ? kind : -kind;
	}
}
