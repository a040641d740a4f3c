package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenberel.mobile.sudoku.BaboonsSudoku;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** One test for each job that the game offers, run through the MIDlet in the emulator. */
public class JobsTest {

    @Test
    public void startInstallsThePackageThenResumes() throws Exception {
        BaboonsSudoku midlet = Phone.start(true, false);
        assertEquals("2", midlet.puzzleStore.joinPackIds());
        assertEquals(12, midlet.puzzleStore.boards.size());
        assertTrue(midlet.settings.clientCid != 0);
        SudokuBoard puzzle = Phone.game().puzzle;
        assertEquals(2000, puzzle.puzzleId / 1000 * 1000);
        assertEquals(puzzle.puzzleId, midlet.settings.recentBoardId);
        Thread.sleep(1100);
        midlet.destroyApp(true);

        midlet = Phone.start(false, false);
        assertEquals(puzzle.puzzleId, Phone.game().puzzle.puzzleId);
        assertTrue(Phone.game().puzzle.givenCount >= 1);
    }
}
