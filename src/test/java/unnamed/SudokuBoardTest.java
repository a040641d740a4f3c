/*
 * Checks SudokuBoard and BitFlags on a board built from one fixed solved grid. encoded writes that
 * grid in the package layout and loadEncoded reads it back. The tests then fill, validate, undo,
 * compute candidates, save and reload the board, comparing cells packed by BitFlags. StoresTest
 * reuses encoded to build package lines.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The board's rules: its encoded form, validation, undo, candidates and its stored form. */
public class SudokuBoardTest {

    /** A solved grid, row by row. */
    static int solution(int x, int y) {
        // Row y starts at 3y + y/3, so each row is the one above shifted by 3, or by 4 across a
        // band; row 0 reads 1 to 9, row 1 starts at 4, row 3 at 2, and every row, column and box
        // holds each digit once.
        return (y * 3 + y / 3 + x) % 9 + 1;
    }

    /** A board in the package format; the cells with (x + y) % 3 == 0 are clues. */
    static char[] encoded(int puzzleId, int level) {
        // 60 chars: 0x11, the length 60, the puzzle id in four bytes lowest first, the level, the
        // clue count, an 11-char clue bitmap for 81 cells from index 8, and from index 19 the
        // solution, two cells per char.
        char[] buf = new char[60];
        buf[0] = 0x11;
        buf[1] = 60;
        for (int i = 0; i < 4; i++) {
            buf[2 + i] = (char) ((puzzleId >>> (8 * i)) & 0xFF);
        }
        buf[6] = (char) level;
        for (int i = 0; i < 81; i++) {
            // Marks 27 clue cells, three per row; cell 3, at x 3 and y 0, is a clue with solution
            // 4, while cell 1 is open with solution 2.
            if ((i % 9 + i / 9) % 3 == 0) {
                buf[8 + i / 8] |= 1 << (i % 8);
                buf[7]++;
            }
            // Even cells take the low nibble and odd cells the high one; |= works because the new
            // array is all zeros.
            buf[19 + i / 2] |= solution(i % 9, i / 9) << (4 * (i % 2));
        }
        return buf;
    }

    static SudokuBoard board() {
        SudokuBoard board = new SudokuBoard();
        // The id's four bytes all differ, so a wrong byte order would show in puzzleId.
        assertTrue(board.loadEncoded(encoded(0x01020304, 3)));
        return board;
    }

    /** Enters the solution in every open cell but {lastX, lastY}. */
    static void fillAllBut(SudokuBoard board, int lastX, int lastY) {
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                int cell = board.getCell(x, y);
                // Passing -1, -1 fills every open cell, since no cell matches it.
                if (!BitFlags.isGiven(cell) && (x != lastX || y != lastY)) {
                    board.setValue(x, y, BitFlags.withValue(cell, solution(x, y)));
                }
            }
        }
    }

    @Test
    public void loadEncodedReadsTheBoardAndRejectsBadVersionLengthOrClueCount() {
        SudokuBoard board = board();
        assertEquals(0x01020304, board.puzzleId);
        assertEquals(3, board.boardType);
        // (3,0) is a clue, so its value equals its solution 4; (1,0) is open, keeping solution 2
        // and no value.
        assertTrue(BitFlags.isGiven(board.getCell(3, 0)));
        assertEquals(4, BitFlags.getValue(board.getCell(3, 0)));
        assertFalse(BitFlags.isGiven(board.getCell(1, 0)));
        assertEquals(2, BitFlags.getSolution(board.getCell(1, 0)));
        assertEquals(0, BitFlags.getValue(board.getCell(1, 0)));

        // Each buffer breaks one check: the first byte, the stated length, a clue count one above
        // the bitmap's, and a 59-char buffer stating 59; null is rejected as well.
        char[] badVersion = encoded(1, 1);
        badVersion[0] = 0x12;
        char[] badSize = encoded(1, 1);
        badSize[1] = 61;
        char[] badClues = encoded(1, 1);
        badClues[7]++;
        char[] short59 = new char[59];
        System.arraycopy(encoded(1, 1), 0, short59, 0, 59);
        short59[1] = 59;
        for (char[] buf : new char[][] { badVersion, badSize, badClues, short59, null }) {
            assertFalse(new SudokuBoard().loadEncoded(buf));
        }
    }

    @Test
    public void validateGivesZeroUntilFullThenMinusOneOrOne() {
        SudokuBoard board = board();
        // 0 while any open cell lacks a value, even with only one left.
        assertEquals(0, board.validate());
        fillAllBut(board, 1, 0);
        assertEquals(0, board.validate());
        // With every cell filled, a wrong 9 at (1,0) gives -1 and the right 2 gives 1.
        board.setValue(1, 0, BitFlags.withValue(board.getCell(1, 0), 9));
        assertEquals(-1, board.validate());
        board.setValue(1, 0, BitFlags.withValue(board.getCell(1, 0), 2));
        assertEquals(1, board.validate());
    }

    @Test
    public void undoRestoresTheCellAndTheFilledCountAndStopsWhenEmpty() {
        SudokuBoard board = board();
        fillAllBut(board, -1, -1);
        assertEquals(1, board.validate());
        // (8,8) is the last cell fillAllBut filled, since it goes row by row.
        int before = board.getCell(8, 8);
        assertTrue(board.undo());
        // The expected cell is before with its notes set to none, which clears the value, and
        // validate drops to 0, so the filled count went down too.
        assertEquals(BitFlags.withNotes(before, 0), board.getCell(8, 8));
        assertEquals(0, board.validate());

        // After clearPlayerValues no undo is left and (1,0) is empty again.
        board.clearPlayerValues();
        assertFalse(board.canUndo());
        assertFalse(board.undo());
        assertEquals(0, BitFlags.getValue(board.getCell(1, 0)));
    }

    @Test
    public void candidatesLeaveOutTheRowColumnAndBoxValues() {
        SudokuBoard board = board();
        // Bit n-1 stands for digit n, so 1 << 8 puts a note for 9 on the open cell (1,0).
        board.setValue(1, 0, BitFlags.withNotes(board.getCell(1, 0), 1 << 8));
        int[] candidates = board.computeCandidates();
        // Candidates are indexed y * 9 + x; index 3 is the clue (3,0), which gets none.
        assertEquals(0, candidates[3]);
        int mask = candidates[1];
        // The cell's own solution 2 must be among its candidates.
        assertTrue((mask & (1 << (solution(1, 0) - 1))) != 0);
        for (int i = 0; i < 9; i++) {
            // Walks row 0, column 1 and the top-left box around (1,0); the digit of each clue
            // there must be absent from the mask.
            for (int[] cell : new int[][] { { i, 0 }, { 1, i }, { i % 3, i / 3 } }) {
                if (BitFlags.isGiven(board.getCell(cell[0], cell[1]))) {
                    assertEquals(0, mask & (1 << (solution(cell[0], cell[1]) - 1)));
                }
            }
        }
        // Entering 7 at the open cell (2,0), in the same row and box, removes 7 (bit 6) from
        // (1,0)'s candidates, so player values count too.
        board.setValue(2, 0, BitFlags.withValue(board.getCell(2, 0), 7));
        assertEquals(0, board.computeCandidates()[1] & (1 << 6));
    }

    @Test
    public void saveToAndLoadFromKeepTheWholeBoard() throws Exception {
        SudokuBoard board = board();
        board.setValue(1, 0, BitFlags.withValue(board.getCell(1, 0), 5));
        // 0x15 sets notes for 1, 3 and 5.
        board.setValue(2, 0, BitFlags.withNotes(board.getCell(2, 0), 0x15));
        board.packageId = 2;
        board.elapsedSeconds = 321;
        board.complete = true;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(board.saveTo(new DataOutputStream(out)));

        SudokuBoard copy = new SudokuBoard();
        assertTrue(copy.loadFrom(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));
        assertEquals(board.puzzleId, copy.puzzleId);
        assertEquals(3, copy.boardType);
        assertEquals(2, copy.packageId);
        assertEquals(321, copy.elapsedSeconds);
        assertTrue(copy.complete);
        int[] cells = new int[81];
        int[] copied = new int[81];
        for (int i = 0; i < 81; i++) {
            cells[i] = board.getCell(i % 9, i / 9);
            copied[i] = copy.getCell(i % 9, i / 9);
        }
        assertArrayEquals(cells, copied);

        // Cutting off the last 4 bytes makes loadFrom fail, and the failed load leaves puzzleId at
        // 0 on a board that had loaded before.
        byte[] cut = new byte[out.size() - 4];
        System.arraycopy(out.toByteArray(), 0, cut, 0, cut.length);
        assertFalse(copy.loadFrom(new DataInputStream(new ByteArrayInputStream(cut))));
        assertEquals(0, copy.puzzleId);
    }

    @Test
    public void bitFlagsKeepFilledGivenSolutionAndValueApart() {
        // A given cell with solution 9 and value 5 counts as filled and has no notes.
        int cell = BitFlags.withValue(BitFlags.withSolution(BitFlags.setGiven(0, true), 9), 5);
        assertTrue(BitFlags.isGiven(cell));
        assertTrue(BitFlags.isFilled(cell));
        assertEquals(9, BitFlags.getSolution(cell));
        assertEquals(5, BitFlags.getValue(cell));
        assertEquals(0, BitFlags.getNotes(cell));

        // Setting notes empties the value and unfills the cell but keeps given and the solution.
        cell = BitFlags.withNotes(cell, 0x1FF);
        assertFalse(BitFlags.isFilled(cell));
        assertTrue(BitFlags.isGiven(cell));
        assertEquals(9, BitFlags.getSolution(cell));
        assertEquals(0x1FF, BitFlags.getNotes(cell));
        assertEquals(0, BitFlags.getValue(cell));

        // 16 reads back as solution 0, and clearing given leaves the notes alone.
        cell = BitFlags.setGiven(BitFlags.withSolution(cell, 16), false);
        assertEquals(0, BitFlags.getSolution(cell));
        assertFalse(BitFlags.isGiven(cell));
        assertEquals(0x1FF, BitFlags.getNotes(cell));
        // Notes keep only 9 bits, so 0x203 becomes 3.
        assertEquals(3, BitFlags.getNotes(BitFlags.withNotes(0, 0x203)));
    }
}
