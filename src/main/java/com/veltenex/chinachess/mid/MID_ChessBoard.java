package com.veltenex.chinachess.mid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules board and the computer player. Cells hold 0 when empty, a piece kind (KING..PAWN)
 * for red and its negative for black. Red sits on rows 5-9 and moves first, black on rows 0-4.
 */
public class MID_ChessBoard {
	public static final int KING = 1;
	public static final int ADVISOR = 2;
	public static final int ELEPHANT = 3;
	public static final int HORSE = 4;
	public static final int CHARIOT = 5;
	public static final int CANNON = 6;
	public static final int PAWN = 7;

	private static final int[] PIECE_VALUE = { 0, 10000, 20, 20, 40, 90, 45, 10 };
	private static final int MATE = 100000;
	private static final int[] BACK_ROW = { CHARIOT, HORSE, ELEPHANT, ADVISOR, KING, ADVISOR,
			ELEPHANT, HORSE, CHARIOT };

	public static enum SIDE {
		RED, BLACK
	}

	private static MID_ChessBoard self = null;

	/** The last move: fromColumn, fromRow, toColumn, toRow. */
	public int[] meMoves = new int[4];
	/** The moves played: fromColumn, fromRow, toColumn, toRow, captured piece. */
	public List<int[]> actionList = new ArrayList<int[]>();

	private final int[][] board = new int[10][9];
	private SIDE curSide = SIDE.RED;
	private int gameStatus = 0;

	public static synchronized MID_ChessBoard getInstace() {
		if (self == null)
			self = new MID_ChessBoard();
		return self;
	}

	public void release() {
		self = null;
	}

	public MID_ChessBoard() {
		reset();
	}

	/** The opening position, red to move, no history. */
	public void reset() {
		clear();
		for (int c = 0; c < 9; c++) {
			board[0][c] = -BACK_ROW[c];
			board[9][c] = BACK_ROW[c];
		}
		for (int c = 1; c < 9; c += 6) {
			board[2][c] = -CANNON;
			board[7][c] = CANNON;
		}
		for (int c = 0; c < 9; c += 2) {
			board[3][c] = -PAWN;
			board[6][c] = PAWN;
		}
	}

	/** An empty board, red to move, no history. */
	public void clear() {
		for (int[] row : board)
			Arrays.fill(row, 0);
		curSide = SIDE.RED;
		gameStatus = 0;
		actionList.clear();
		Arrays.fill(meMoves, 0);
	}

	public int getPiece(int column, int row) {
		return board[row][column];
	}

	public void setPiece(int column, int row, int piece) {
		board[row][column] = piece;
	}

	public SIDE getCurSide() {
		return curSide;
	}

	public void setCurSide(SIDE side) {
		curSide = side;
	}

	public int getGameStatus() {
		return gameStatus;
	}

	public void setGameStatus(int status) {
		gameStatus = status;
	}

	private static int sign(SIDE side) {
		return side == SIDE.RED ? 1 : -1;
	}

	private static SIDE other(SIDE side) {
		return side == SIDE.RED ? SIDE.BLACK : SIDE.RED;
	}

	private static boolean inPalace(int c, int r, int s) {
		return c >= 3 && c <= 5 && (s > 0 ? r >= 7 : r <= 2);
	}

	private boolean onBoard(int c, int r) {
		return c >= 0 && c < 9 && r >= 0 && r < 10;
	}

	/**
	 * Adds every move of the side's pieces by the piece rules, without looking at its own king's
	 * safety. A king may also "capture" the other king along an open file, which marks facing
	 * kings.
	 */
	private void addMoves(int s, List<int[]> moves) {
		for (int r = 0; r < 10; r++) {
			for (int c = 0; c < 9; c++) {
				int p = board[r][c] * s;
				if (p > 0)
					addPieceMoves(c, r, p, s, moves);
			}
		}
	}

	private void addTarget(int c, int r, int tc, int tr, int s, List<int[]> moves) {
		if (onBoard(tc, tr) && board[tr][tc] * s <= 0)
			moves.add(new int[] { c, r, tc, tr });
	}

	private void addPieceMoves(int c, int r, int kind, int s, List<int[]> moves) {
		switch (kind) {
		case KING:
			for (int[] d : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } })
				if (inPalace(c + d[0], r + d[1], s))
					addTarget(c, r, c + d[0], r + d[1], s, moves);
			for (int tr = r - s; tr >= 0 && tr < 10; tr -= s) {
				if (board[tr][c] == -KING * s)
					moves.add(new int[] { c, r, c, tr });
				if (board[tr][c] != 0)
					break;
			}
			break;
		case ADVISOR:
			for (int[] d : new int[][] { { 1, 1 }, { 1, -1 }, { -1, 1 }, { -1, -1 } })
				if (inPalace(c + d[0], r + d[1], s))
					addTarget(c, r, c + d[0], r + d[1], s, moves);
			break;
		case ELEPHANT:
			for (int[] d : new int[][] { { 2, 2 }, { 2, -2 }, { -2, 2 }, { -2, -2 } }) {
				int tc = c + d[0], tr = r + d[1];
				boolean ownHalf = s > 0 ? tr >= 5 : tr <= 4;
				if (onBoard(tc, tr) && ownHalf && board[r + d[1] / 2][c + d[0] / 2] == 0)
					addTarget(c, r, tc, tr, s, moves);
			}
			break;
		case HORSE:
			for (int[] d : new int[][] { { 1, 2 }, { -1, 2 }, { 1, -2 }, { -1, -2 }, { 2, 1 },
					{ 2, -1 }, { -2, 1 }, { -2, -1 } }) {
				int legC = c + (Math.abs(d[0]) == 2 ? d[0] / 2 : 0);
				int legR = r + (Math.abs(d[1]) == 2 ? d[1] / 2 : 0);
				if (onBoard(c + d[0], r + d[1]) && board[legR][legC] == 0)
					addTarget(c, r, c + d[0], r + d[1], s, moves);
			}
			break;
		case CHARIOT:
		case CANNON:
			for (int[] d : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
				boolean screened = false;
				for (int tc = c + d[0], tr = r + d[1]; onBoard(tc, tr); tc += d[0], tr += d[1]) {
					int t = board[tr][tc];
					if (!screened) {
						if (t == 0)
							moves.add(new int[] { c, r, tc, tr });
						else if (kind == CHARIOT) {
							addTarget(c, r, tc, tr, s, moves);
							break;
						} else
							screened = true;
					} else if (t != 0) {
						addTarget(c, r, tc, tr, s, moves);
						break;
					}
				}
			}
			break;
		case PAWN:
			addTarget(c, r, c, r - s, s, moves);
			if (s > 0 ? r <= 4 : r >= 5) {
				addTarget(c, r, c + 1, r, s, moves);
				addTarget(c, r, c - 1, r, s, moves);
			}
			break;
		}
	}

	/** True when the other side could take the side's king, or the two kings face each other. */
	public boolean isInCheck(SIDE side) {
		List<int[]> moves = new ArrayList<int[]>();
		addMoves(-sign(side), moves);
		for (int[] m : moves)
			if (board[m[3]][m[2]] == KING * sign(side))
				return true;
		return false;
	}

	/** The moves of the side to move that keep its own king safe. */
	public List<int[]> legalMoves() {
		return legalMoves(curSide);
	}

	private List<int[]> legalMoves(SIDE side) {
		List<int[]> moves = new ArrayList<int[]>();
		List<int[]> legal = new ArrayList<int[]>();
		addMoves(sign(side), moves);
		for (int[] m : moves) {
			if (Math.abs(board[m[3]][m[2]]) == KING && Math.abs(board[m[1]][m[0]]) == KING
					&& m[0] == m[2] && Math.abs(m[1] - m[3]) > 1)
				continue; // facing kings: no real move
			int captured = board[m[3]][m[2]];
			board[m[3]][m[2]] = board[m[1]][m[0]];
			board[m[1]][m[0]] = 0;
			if (!isInCheck(side))
				legal.add(m);
			board[m[1]][m[0]] = board[m[3]][m[2]];
			board[m[3]][m[2]] = captured;
		}
		return legal;
	}

	public boolean isLegalMove(int fromColumn, int fromRow, int toColumn, int toRow) {
		for (int[] m : legalMoves())
			if (m[0] == fromColumn && m[1] == fromRow && m[2] == toColumn && m[3] == toRow)
				return true;
		return false;
	}

	public boolean hasLegalMove(SIDE side) {
		return !legalMoves(side).isEmpty();
	}

	/** Plays the move, records it and passes the turn; gives the piece it captured, or 0. */
	public int makeMove(int fromColumn, int fromRow, int toColumn, int toRow) {
		int captured = board[toRow][toColumn];
		board[toRow][toColumn] = board[fromRow][fromColumn];
		board[fromRow][fromColumn] = 0;
		actionList.add(new int[] { fromColumn, fromRow, toColumn, toRow, captured });
		System.arraycopy(actionList.get(actionList.size() - 1), 0, meMoves, 0, 4);
		curSide = other(curSide);
		return captured;
	}

	/** Takes back the last move, the captured piece included; false when there is none. */
	public boolean undoMove() {
		if (actionList.isEmpty())
			return false;
		int[] m = actionList.remove(actionList.size() - 1);
		board[m[1]][m[0]] = board[m[3]][m[2]];
		board[m[3]][m[2]] = m[4];
		curSide = other(curSide);
		gameStatus = 0;
		if (actionList.isEmpty())
			Arrays.fill(meMoves, 0);
		else
			System.arraycopy(actionList.get(actionList.size() - 1), 0, meMoves, 0, 4);
		return true;
	}

	public boolean samePosition(MID_ChessBoard other) {
		return curSide == other.curSide && Arrays.deepEquals(board, other.board);
	}

	public MID_ChessBoard copy() {
		MID_ChessBoard c = new MID_ChessBoard();
		for (int r = 0; r < 10; r++)
			c.board[r] = board[r].clone();
		c.curSide = curSide;
		return c;
	}

	/**
	 * The computer's move for the side to move: alpha-beta over material, searching level + 1
	 * plies. The board is left as it was; null when there is no legal move.
	 */
	public int[] searchBestMove(int level) {
		int[] best = null;
		int alpha = -MATE - 1;
		for (int[] m : ordered(legalMoves())) {
			int captured = board[m[3]][m[2]];
			board[m[3]][m[2]] = board[m[1]][m[0]];
			board[m[1]][m[0]] = 0;
			curSide = other(curSide);
			int score = -alphaBeta(level, -MATE - 1, -alpha);
			curSide = other(curSide);
			board[m[1]][m[0]] = board[m[3]][m[2]];
			board[m[3]][m[2]] = captured;
			if (best == null || score > alpha) {
				alpha = score;
				best = m;
			}
		}
		return best;
	}

	private int alphaBeta(int depth, int alpha, int beta) {
		int s = sign(curSide);
		List<int[]> moves = new ArrayList<int[]>();
		addMoves(s, moves);
		for (int[] m : moves)
			if (board[m[3]][m[2]] == -KING * s)
				return MATE + depth; // the other king can be taken: its last move was illegal
		if (depth == 0)
			return evaluate(s);
		for (int[] m : ordered(moves)) {
			int captured = board[m[3]][m[2]];
			board[m[3]][m[2]] = board[m[1]][m[0]];
			board[m[1]][m[0]] = 0;
			curSide = other(curSide);
			int score = -alphaBeta(depth - 1, -beta, -alpha);
			curSide = other(curSide);
			board[m[1]][m[0]] = board[m[3]][m[2]];
			board[m[3]][m[2]] = captured;
			if (score > alpha)
				alpha = score;
			if (alpha >= beta)
				break;
		}
		return alpha;
	}

	/** Captures first, the most valuable victim first. */
	private List<int[]> ordered(List<int[]> moves) {
		moves.sort((a, b) -> PIECE_VALUE[Math.abs(board[b[3]][b[2]])]
				- PIECE_VALUE[Math.abs(board[a[3]][a[2]])]);
		return moves;
	}

	/** Material for side s, a pawn across the river counting double. */
	private int evaluate(int s) {
		int score = 0;
		for (int r = 0; r < 10; r++) {
			for (int c = 0; c < 9; c++) {
				int p = board[r][c];
				if (p == 0)
					continue;
				int value = PIECE_VALUE[Math.abs(p)];
				if (Math.abs(p) == PAWN && (p > 0 ? r <= 4 : r >= 5))
					value *= 2;
				score += p > 0 ? value : -value;
			}
		}
		return score * s;
	}
}
