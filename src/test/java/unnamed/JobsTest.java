/*
 * Runs each job the game offers end to end in MicroEmulator through the Phone helper. The jobs
 * covered are start and resume, cursor keys and entry modes, undo, the help displays, the menu
 * commands, preferences, exit and the New puzzle list. Most tests start a fresh phone on empty
 * record stores, act through key events and commands, and then read the board, the shown screen or
 * painted pixels. Tests that restart with fresh set to false check what the run before them left
 * in the record stores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.arrow;
import static unnamed.Phone.command;
import static unnamed.Phone.current;
import static unnamed.Phone.field;
import static unnamed.Phone.game;
import static unnamed.Phone.hasCommand;
import static unnamed.Phone.hold;
import static unnamed.Phone.moveTo;
import static unnamed.Phone.firstCell;
import static unnamed.Phone.shows;
import static unnamed.Phone.solution;
import static unnamed.Phone.tap;
import static unnamed.Phone.text;
import static unnamed.Phone.valueAt;
import static unnamed.Phone.waitFor;

import com.fenberel.mobile.sudoku.BaboonsSudoku;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job that the game offers, run through the MIDlet in the emulator. */
public class JobsTest {

    @Test
    public void startInstallsThePackageThenResumes() throws Exception {
        // A fresh start installs pack 2 with twelve boards and gives a nonzero client CID. The
        // shown puzzle's id divided by 1000 gives its pack.
        BaboonsSudoku midlet = Phone.start(true, false);
        assertEquals("2", midlet.puzzleStore.joinPackIds());
        assertEquals(12, midlet.puzzleStore.boards.size());
        assertTrue(midlet.settings.clientCid != 0);
        SudokuBoard puzzle = game().puzzle;
        assertEquals(2, puzzle.puzzleId / 1000);
        assertEquals(puzzle.puzzleId, midlet.settings.recentBoardId);
        // The pause lets at least one second build up, so the resumed puzzle can show elapsed
        // time.
        Thread.sleep(1100);
        midlet.destroyApp(true);

        // Restarting without clearing the stores must reopen the same puzzle with its time kept.
        Phone.start(false, false);
        assertEquals(puzzle.puzzleId, game().puzzle.puzzleId);
        assertTrue(game().puzzle.elapsedSeconds >= 1);
    }

    @Test
    public void aScreenUnder256ColoursGetsTheErrorAlertAndQuits() throws Exception {
        // The mono device has too few colours, so the game shows its error alert instead of the
        // board.
        Phone.launch(true, "mono");
        Alert alert = waitFor(Alert.class);
        assertEquals("At least 256 color display is required to run the application.", alert.getString());
        final BaboonsSudoku midlet = Phone.midlet;
        // Once the splash is shown again the MIDlet ends, and its context goes away.
        midlet.show(midlet.splash);
        Phone.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        });
    }

    @Test
    public void arrowsAndQuickDigitsMoveTheCursorAndWrap() throws Exception {
        Phone.start(true, true);
        // From the top left cell, one step left and one step up wrap to column 8 and row 8.
        arrow(Canvas.LEFT, 1);
        arrow(Canvas.UP, 1);
        assertEquals(8, field("selectedColumn"));
        assertEquals(8, field("selectedRow"));
        // The two digit taps carry the cursor from (8, 8) to (0, 0), and the next pair takes it
        // back.
        tap('6');
        tap('8');
        assertEquals(0, field("selectedColumn"));
        assertEquals(0, field("selectedRow"));
        tap('2');
        tap('4');
        assertEquals(8, field("selectedColumn"));
        assertEquals(8, field("selectedRow"));
    }

    @Test
    public void heldDigitsAndSetModeEnterValuesButNotOnClues() throws Exception {
        int[] cell = Phone.startAtOpenCell();
        SudokuBoard puzzle = game().puzzle;
        // Holding a digit past the delay enters it without switching modes.
        hold('7');
        assertEquals(7, valueAt(puzzle, cell));
        // In set mode a tapped digit enters its value and 0 clears the cell.
        command("Set");
        tap('3');
        assertEquals(3, valueAt(puzzle, cell));
        tap('0');
        assertEquals(0, valueAt(puzzle, cell));
        // FIRE, then '#' and a digit, enters a value again.
        tap(Phone.keyFor(Canvas.FIRE));
        tap('#');
        tap('4');
        assertEquals(4, valueAt(puzzle, cell));

        tap(Phone.keyFor(Canvas.FIRE));
        // The same keys on a clue cell leave it unchanged. moveFrom wraps, so the path works
        // wherever the clue is.
        int[] clue = firstCell(puzzle, true);
        Phone.moveFrom(cell, clue);
        int before = puzzle.getCell(clue[0], clue[1]);
        hold('9');
        tap('#');
        tap('0');
        assertEquals(before, puzzle.getCell(clue[0], clue[1]));
    }

    @Test
    public void notesToggleAndStarAndHashStepModes() throws Exception {
        int[] cell = Phone.startAtOpenCell();
        SudokuBoard puzzle = game().puzzle;
        // '*' enters note mode, where each digit toggles its note bit: 3 and 5 set bits 2 and 4,
        // and a second 3 clears bit 2.
        tap('*');
        tap('3');
        tap('5');
        assertEquals((1 << 2) | (1 << 4), BitFlags.getNotes(puzzle.getCell(cell[0], cell[1])));
        tap('3');
        assertEquals(1 << 4, BitFlags.getNotes(puzzle.getCell(cell[0], cell[1])));
        tap('0');
        // 0 clears the cell's low ten bits, which takes away both the value and the notes.
        assertEquals(0, puzzle.getCell(cell[0], cell[1]) & 0x3FF);

        tap('#');
        tap('6');
        assertEquals(6, valueAt(puzzle, cell));
        // Two more taps of '*', or of '#', leave the board in move mode.
        tap('*');
        tap('*');
        assertEquals(Boolean.TRUE, field("moveMode"));
        tap('#');
        tap('#');
        assertEquals(Boolean.TRUE, field("moveMode"));
    }

    @Test
    public void undoTakesBackTheLastChangeAndShowsOnlyWhenThereIsOne() throws Exception {
        int[] cell = Phone.startAtOpenCell();
        SudokuBoard puzzle = game().puzzle;
        // Undo is offered only while a change is on record.
        assertFalse(hasCommand("Undo"));
        command("Set");
        // 2 and then 5 make two changes, so two undos go back through 2 to an empty cell.
        tap('2');
        tap('5');
        assertTrue(hasCommand("Undo"));
        command("Undo");
        assertEquals(2, valueAt(puzzle, cell));
        command("Undo");
        assertEquals(0, puzzle.getCell(cell[0], cell[1]) & 0x3FF);
        assertFalse(hasCommand("Undo"));
    }

    @Test
    public void showErrorsDrawsWrongEntriesRedUntilTheNextKey() throws Exception {
        int[] cell = Phone.startAtOpenCell();
        SudokuBoard puzzle = game().puzzle;
        command("Set");
        // The entered digit is the solution plus one, wrapping 9 to 1, so it is always wrong. For
        // example, solution 4 gives 5 and solution 9 gives 1.
        tap('0' + solution(puzzle, cell) % 9 + 1);
        command("Show errors");
        // Wrong entries are painted in 0xE00000, and the command is hidden until the next key
        // clears the display.
        assertTrue(shows(0xE00000));
        assertFalse(hasCommand("Show errors"));
        tap(Phone.keyFor(Canvas.RIGHT));
        assertFalse(shows(0xE00000));
        assertTrue(hasCommand("Show errors"));
    }

    @Test
    public void showHelpNotesDrawsCandidatesUntilTheNextKey() throws Exception {
        Phone.start(true, false);
        assertFalse(shows(0xF36B6B));
        command("Show help notes");
        // Candidates are painted in 0xF36B6B only until the next key.
        assertTrue(shows(0xF36B6B));
        tap(Phone.keyFor(Canvas.RIGHT));
        assertFalse(shows(0xF36B6B));
    }

    @Test
    public void theLastCorrectValueSolvesAndSavesThePuzzle() throws Exception {
        BaboonsSudoku midlet = Phone.start(true, false);
        SudokuBoard puzzle = game().puzzle;
        int[] last = firstCell(puzzle, false);
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                int cell = puzzle.getCell(x, y);
                if (!BitFlags.isGiven(cell) && (x != last[0] || y != last[1])) {
                    // Every open cell except the last is filled with its solution directly, so the
                    // held key completes the grid.
                    puzzle.setValue(x, y, BitFlags.withValue(cell, BitFlags.getSolution(cell)));
                }
            }
        }
        moveTo(last);
        hold('0' + solution(puzzle, last));
        Alert alert = waitFor(Alert.class);
        assertTrue(alert.getString(), alert.getString().matches("Puzzle solved in 0 minutes \\d+ seconds\\."));
        assertTrue(midlet.puzzleStore.loadBoard(puzzle.puzzleId).complete);
        assertTrue(puzzle.elapsedSeconds >= 2);
        // On fresh stores this is the only solve at its level, so the level's average equals its
        // time.
        assertEquals(puzzle.elapsedSeconds, midlet.puzzleStore.getStats().averagePerLevel[puzzle.boardType - 1]);
        midlet.show(game());
        waitFor(GameCanvas.class);
        assertFalse(shows(0xF61B0B));
        // A solved puzzle offers none of the editing or help commands.
        for (String label : new String[] { "Set", "Undo", "Show errors", "Show help notes" }) {
            assertFalse(label, hasCommand(label));
        }
        command("Puzzle info");
        assertTrue(text(current(), 0).startsWith("Puzzle solved.\nLevel: "));
    }

    @Test
    public void puzzleInfoShowsLevelTimeAndId() throws Exception {
        Phone.start(true, false);
        SudokuBoard puzzle = game().puzzle;
        puzzle.packageId = 600;
        command("Puzzle info");
        waitFor(MessageForm.class);
        String info = text(current(), 0);
        // Solve time is matched as 0:0 plus one digit, since only a few seconds have passed.
        assertTrue(info, info.matches("Level: " + Difficulty.getName(puzzle.boardType) + "\nSolve time: 0:0\\d\nID: " + puzzle.puzzleId));
        command("Cancel");
        waitFor(GameCanvas.class);
    }

    @Test
    public void resetPuzzleAsksThenClearsEntriesAndTime() throws Exception {
        int[] cell = Phone.startAtOpenCell();
        SudokuBoard puzzle = game().puzzle;
        hold('5');
        // A large time is set so that, after the reset, the info shows it back at 0:0x.
        puzzle.elapsedSeconds = 300;
        command("Reset puzzle");
        waitFor(MessageForm.class);
        // Cancel on the confirmation keeps the entered value.
        command("Cancel");
        waitFor(GameCanvas.class);
        assertEquals(5, valueAt(puzzle, cell));

        command("Reset puzzle");
        waitFor(MessageForm.class);
        command("Reset");
        waitFor(GameCanvas.class);
        assertEquals(0, valueAt(puzzle, cell));
        command("Puzzle info");
        assertTrue(text(current(), 0).contains("Solve time: 0:0"));
    }

    @Test
    public void resetAllAsksThenClearsEveryStoredPuzzle() throws Exception {
        BaboonsSudoku midlet = Phone.start(true, false);
        BoardStore store = midlet.puzzleStore;
        // Picks a stored puzzle other than the shown one: the first entry, or the second when the
        // first is shown.
        int other = ((BoardStore.BoardEntry) store.boards.elementAt(0)).puzzleId;
        if (other == game().puzzle.puzzleId) {
            other = ((BoardStore.BoardEntry) store.boards.elementAt(1)).puzzleId;
        }
        SudokuBoard board = store.loadBoard(other);
        int[] cell = firstCell(board, false);
        board.setValue(cell[0], cell[1], BitFlags.withValue(board.getCell(cell[0], cell[1]), 1));
        board.complete = true;
        // The other puzzle is saved with a value and marked complete, so the stats count one
        // completed puzzle.
        store.saveBoard(board);
        int[] mine = firstCell(game().puzzle, false);
        moveTo(mine);
        hold('8');

        command("Reset all");
        waitFor(MessageForm.class);
        // Cancel must leave both puzzles and the count as they were.
        command("Cancel");
        waitFor(GameCanvas.class);
        assertEquals(8, valueAt(game().puzzle, mine));
        assertEquals(1, store.getStats().completedCount);

        command("Reset all");
        waitFor(MessageForm.class);
        command("Reset");
        waitFor(GameCanvas.class);
        assertEquals(0, valueAt(game().puzzle, mine));
        // Reset clears the shown puzzle and the stored one, and the completed count drops to 0.
        assertEquals(0, valueAt(store.loadBoard(other), cell));
        assertEquals(0, store.getStats().completedCount);
    }

    @Test
    public void aboutShowsTheSummaryHelpAndTheCidOnceGiven() throws Exception {
        BaboonsSudoku midlet = Phone.start(true, false);
        command("About");
        MessageForm about = waitFor(MessageForm.class);
        assertTrue(about.get(0) instanceof ImageItem);
        assertTrue(text(about, 1).startsWith("For instructions"));
        // Before a client id is set, About has only the logo and the help text.
        assertEquals(2, about.size());
        command("Cancel");
        waitFor(GameCanvas.class);

        // With a client id set, a third item shows it.
        midlet.settings.clientId = 77;
        command("About");
        assertEquals("\nCID: 77", text(waitFor(MessageForm.class), 2));
    }

    @Test
    public void preferencesAreSavedAndAppliedWhenTheBoardShows() throws Exception {
        BaboonsSudoku midlet = Phone.start(true, true);
        command("Preferences");
        SettingsForm form = waitFor(SettingsForm.class);
        assertEquals(2, form.size());
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            command("Save settings");
            waitFor(GameCanvas.class);
        } finally {
            System.setOut(console);
        }
        // Saving turns on the lights, seen in the emulator's log at level 75, and full screen
        // mode.
        assertTrue(out.toString().contains("DeviceControl.setLights: light 0, level 75"));
        assertTrue(Phone.display().isFullScreenMode());

        command("Preferences");
        waitFor(SettingsForm.class);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, false);
        // A change followed by Cancel is dropped, so full screen stays on.
        command("Cancel");
        waitFor(GameCanvas.class);
        assertTrue(midlet.settings.fullscreen);

        // After a restart the saved preferences are read back and applied to the display.
        midlet = Phone.start(false, true);
        assertTrue(midlet.settings.fullscreen);
        assertTrue(midlet.settings.manageLights);
        assertTrue(Phone.display().isFullScreenMode());
    }

    @Test
    public void exitAsksThenSavesThePuzzleAndEnds() throws Exception {
        int[] cell = Phone.startAtOpenCell();
        SudokuBoard puzzle = game().puzzle;
        BaboonsSudoku midlet = Phone.midlet;
        hold('6');
        command("Exit");
        waitFor(MessageForm.class);
        command("Cancel");
        waitFor(GameCanvas.class);
        command("Exit");
        waitFor(MessageForm.class);
        command("Exit");
        // Confirming Exit ends the MIDlet, so its context is gone.
        assertNull(MIDletBridge.getMIDletContext(midlet));

        Phone.start(false, false);
        assertEquals(puzzle.puzzleId, game().puzzle.puzzleId);
        // The restart resumes the same puzzle with the entered 6 and its time.
        assertEquals(6, valueAt(game().puzzle, cell));
        assertTrue(game().puzzle.elapsedSeconds >= 1);
    }

    @Test
    public void newPuzzleListsTheLevelsAndLoadsTheChoice() throws Exception {
        BaboonsSudoku midlet = Phone.start(true, false);
        int first = game().puzzle.puzzleId;
        Thread.sleep(1100);
        command("New puzzle");
        List list = waitFor(NewPuzzleList.class);
        // The list is Buy new, the four levels with three boards each, Started with the one open
        // puzzle, Random with all twelve, then Download by code.
        assertEquals("Buy new", list.getString(0));
        for (int level = 1; level <= 4; level++) {
            assertEquals(Difficulty.getName(level) + " (3)", list.getString(level));
        }
        assertEquals("Started (1)", list.getString(5));
        assertEquals("Random (12)", list.getString(6));
        assertEquals("Download by code", list.getString(7));
        command("Cancel");
        waitFor(GameCanvas.class);

        // Picking a level loads a board of that level and records it as the recent board.
        Phone.newPuzzle(Difficulty.getName(3));
        waitFor(GameCanvas.class);
        assertEquals(3, game().puzzle.boardType);
        assertEquals(game().puzzle.puzzleId, midlet.settings.recentBoardId);

        // Started brings back the first puzzle.
        Phone.newPuzzle("Started");
        waitFor(GameCanvas.class);
        assertEquals(first, game().puzzle.puzzleId);
    }

    @Test
    public void aLevelWithNoneLeftOpensTheStore() throws Exception {
        store.StoreStandIn.start("stubs/store.p12");
        BaboonsSudoku midlet = Phone.start(true, false);
        for (int i = 0; i < midlet.puzzleStore.boards.size(); i++) {
            BoardStore.BoardEntry entry = (BoardStore.BoardEntry) midlet.puzzleStore.boards.elementAt(i);
            if (entry.boardType == 4) {
                SudokuBoard board = midlet.puzzleStore.loadBoard(entry.puzzleId);
                board.complete = true;
                midlet.puzzleStore.saveBoard(board);
            }
        }
        // The shown puzzle counts as complete too when it is an Expert board.
        game().puzzle.complete = game().puzzle.boardType == 4;
        Phone.newPuzzle(Difficulty.getName(4));
        waitFor(ProductList.class);
    }
}
