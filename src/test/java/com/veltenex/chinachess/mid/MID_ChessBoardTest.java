/*
 * Unit tests of MID_ChessBoard's move rules. Each test clears a board, places pieces by (column,
 * row), and compares the destinations that legalMoves gives one piece with an expected set. Red
 * pieces are positive and start on rows 7 to 9; black pieces are negative and start on rows 0 to
 * 2. Further tests check check detection, kings facing each other, mate and no-move positions,
 * undo with the move record, and a one-ply search.
 */
package com.veltenex.chinachess.mid;

import static com.veltenex.chinachess.mid.MID_ChessBoard.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class MID_ChessBoardTest {

	/** Kings on e10 (4,9) and d1 (3,0), off each other's file, then the pieces given. */
	private MID_ChessBoard board(int... columnRowPiece) {
		MID_ChessBoard b = new MID_ChessBoard();
		// Removes the opening layout, so only the kings and the listed pieces exist.
		b.clear();
		// The kings stand on files 4 and 3, so they never face each other unless a test moves
		// them.
		b.setPiece(4, 9, KING);
		b.setPiece(3, 0, -KING);
		// Reads the arguments as triplets of column, row, piece; a length that is not a multiple
		// of 3 throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < columnRowPiece.length; i += 3)
			b.setPiece(columnRowPiece[i], columnRowPiece[i + 1], columnRowPiece[i + 2]);
		return b;
	}

	/**
	 * Keeps only the moves that start at (column, row), as "toColumn,toRow" strings. legalMoves is
	 * taken for the side to move, so tests call setCurSide before they ask about black pieces.
	 */
	private Set<String> targets(MID_ChessBoard b, int column, int row) {
		// A TreeSet makes the comparison with set() ignore order and duplicates.
		Set<String> t = new TreeSet<String>();
		for (int[] m : b.legalMoves())
			if (m[0] == column && m[1] == row)
				t.add(m[2] + "," + m[3]);
		return t;
	}

	private Set<String> set(String... cells) {
		return new TreeSet<String>(java.util.Arrays.asList(cells));
	}

	@Test
	public void openingPositionHas44MovesForRed() {
		MID_ChessBoard b = new MID_ChessBoard();
		assertEquals(SIDE.RED, b.getCurSide());
		// 44 is made of chariots 4, horses 4, elephants 4, advisors 2, king 1, pawns 5, and 12 for
		// each cannon. From (1,7) a cannon has six cells along its row, 1 down to (1,8), and 5 up:
		// rows 6 to 3, plus the black horse at (1,0), taken over the cannon at (1,2).
		assertEquals(44, b.legalMoves().size());
	}

	@Test
	public void kingAndAdvisorsStayInThePalace() {
		MID_ChessBoard b = board(3, 7, ADVISOR);
		// The palace is columns 3 to 5 and rows 7 to 9, so the king at (4,9) has three steps. The
		// advisor on the corner (3,7) can only reach the centre (4,8), because (2,8) lies outside.
		assertEquals(set("3,9", "4,8", "5,9"), targets(b, 4, 9));
		assertEquals(set("4,8"), targets(b, 3, 7));
		b = board(4, 8, ADVISOR);
		// From the centre an advisor reaches all four palace corners.
		assertEquals(set("3,7", "3,9", "5,7", "5,9"), targets(b, 4, 8));
	}

	@Test
	public void elephantIsBlockedAtTheEyeAndStaysHome() {
		MID_ChessBoard b = board(2, 9, ELEPHANT, 3, 8, PAWN);
		// The pawn on the eye (3,8) blocks the jump to (4,7), so only (0,7) is left.
		assertEquals(set("0,7"), targets(b, 2, 9));
		b = board(2, 5, ELEPHANT);
		// Red's half is rows 5 to 9, so from (2,5) the jumps to (0,3) and (4,3) would cross the
		// river and are not allowed.
		assertEquals(set("0,7", "4,7"), targets(b, 2, 5));
	}

	@Test
	public void horseIsBlockedAtTheLeg() {
		MID_ChessBoard b = board(1, 9, HORSE);
		// (-1,8) is off the board. The leg for (3,8) is (2,9), which is empty.
		assertEquals(set("0,7", "2,7", "3,8"), targets(b, 1, 9));
		b = board(1, 9, HORSE, 1, 8, PAWN);
		// A piece on the leg (1,8) blocks both upward jumps but not the sideways one.
		assertEquals(set("3,8"), targets(b, 1, 9));
	}

	@Test
	public void chariotSlidesAndCannonCapturesOverOneScreen() {
		MID_ChessBoard b = board(0, 9, CHARIOT, 0, 6, PAWN, 2, 9, -HORSE);
		// The own pawn at (0,6) stops the chariot at (0,7); to the right it takes the black horse
		// at (2,9) and stops there.
		assertEquals(set("0,7", "0,8", "1,9", "2,9"), targets(b, 0, 9));
		b = board(0, 7, CANNON, 0, 5, PAWN, 0, 3, -PAWN, 0, 1, -HORSE, 2, 7, -PAWN, 3, 7, -PAWN);
		// no capture without a screen (2,7), one screen takes (0,3) but not over two (0,1)
		assertEquals(set("0,6", "0,8", "0,9", "0,3", "1,7", "3,7"), targets(b, 0, 7));
	}

	@Test
	public void pawnStepsSidewaysOnlyAcrossTheRiver() {
		MID_ChessBoard b = board(0, 6, PAWN, 2, 4, PAWN);
		assertEquals(set("0,5"), targets(b, 0, 6));
		// A red pawn crosses once its row is 4 or less, so (0,6) only steps forward and (2,4) also
		// steps sideways.
		assertEquals(set("1,4", "2,3", "3,4"), targets(b, 2, 4));
		b.setCurSide(SIDE.BLACK);
		b.setPiece(6, 5, -PAWN);
		// For black, forward means a higher row, and (6,5) is already across the river.
		assertEquals(set("5,5", "6,6", "7,5"), targets(b, 6, 5));
	}

	@Test
	public void kingsMayNotFaceEachOther() {
		MID_ChessBoard b = board(4, 5, HORSE);
		b.setPiece(3, 0, 0);
		b.setPiece(4, 0, -KING);
		assertFalse(b.isInCheck(SIDE.RED));
		// The horse on (4,5) is the only piece between the kings on file 4.
		assertTrue(targets(b, 4, 5).isEmpty()); // the only piece between them is pinned
		b.setPiece(4, 5, 0);
		assertTrue(b.isInCheck(SIDE.RED));
		// Once the file is open, both sides count as in check.
		assertTrue(b.isInCheck(SIDE.BLACK));
		// (4,8) stays on the open file; the side steps leave it.
		assertEquals(set("3,9", "5,9"), targets(b, 4, 9));
	}

	@Test
	public void noMoveMayLeaveTheOwnKingInCheck() {
		// The black chariot on (5,0) covers file 5. The one on (4,2) is on the king's file, behind
		// the red horse.
		MID_ChessBoard b = board(5, 0, -CHARIOT, 4, 7, HORSE, 4, 2, -CHARIOT);
		assertEquals(set("4,8"), targets(b, 4, 9)); // (3,9) faces the king, (5,9) the chariot
		assertTrue(targets(b, 4, 7).isEmpty()); // pinned by the chariot on the file
	}

	@Test
	public void mateAndNoLegalMoveLose() {
		MID_ChessBoard b = board(0, 1, CHARIOT, 8, 0, CHARIOT);
		b.setPiece(3, 0, 0);
		b.setPiece(4, 0, -KING);
		b.setPiece(4, 9, 0);
		// The red king moves to file 3, so the black king's step to (3,0) is covered both by it
		// and by the chariot on row 0.
		b.setPiece(3, 9, KING);
		b.setCurSide(SIDE.BLACK);
		// The chariot on (8,0) checks along row 0, and the chariot on row 1 covers (4,1), so every
		// escape is attacked.
		assertTrue(b.isInCheck(SIDE.BLACK));
		assertFalse(b.hasLegalMove(SIDE.BLACK));
		assertTrue(b.hasLegalMove(SIDE.RED));
		// With no legal move, the search returns null.
		assertEquals(null, b.searchBestMove(1));

		// The black king on (3,0) is not attacked, but the pawn on (4,1) covers both (4,0) and
		// (3,1).
		b = board(4, 1, PAWN); // not in check, but nowhere to go
		b.setCurSide(SIDE.BLACK);
		assertFalse(b.isInCheck(SIDE.BLACK));
		assertFalse(b.hasLegalMove(SIDE.BLACK));
	}

	@Test
	public void undoBringsBackTheCapturedPieceAndTheTurn() {
		MID_ChessBoard b = board(0, 9, CHARIOT, 0, 3, -HORSE, 8, 0, -CHARIOT);
		// makeMove returns the captured piece.
		assertEquals(-HORSE, b.makeMove(0, 9, 0, 3));
		b.makeMove(8, 0, 8, 1);
		// meMoves holds the four coordinates of the latest move.
		assertArrayEquals(new int[] { 8, 0, 8, 1 }, b.meMoves);
		assertTrue(b.undoMove());
		assertTrue(b.undoMove());
		// Two moves were made, so a third undo finds an empty history and returns false.
		assertFalse(b.undoMove());
		assertEquals(CHARIOT, b.getPiece(0, 9));
		assertEquals(-HORSE, b.getPiece(0, 3));
		assertEquals(SIDE.RED, b.getCurSide());
		// With all moves undone, meMoves is back to four zeros.
		assertArrayEquals(new int[4], b.meMoves);
	}

	@Test
	public void computerTakesAFreeChariot() {
		// Red has no piece that can answer on (7,4), so at depth 1 black's best move is to take
		// the red chariot.
		MID_ChessBoard b = board(7, 4, CHARIOT, 7, 1, -CHARIOT, 0, 3, -PAWN);
		b.setCurSide(SIDE.BLACK);
		assertArrayEquals(new int[] { 7, 1, 7, 4 }, b.searchBestMove(1));
	}
}
