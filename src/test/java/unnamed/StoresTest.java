/*
 * Exercises BoardStore, KeyValueStore and Settings on the phone's record stores. Before each test
 * the three record stores are deleted and a fresh BoardStore is loaded, so every test begins with
 * the 12 boards of pack 2 and no saved progress. Helpers build package line vectors from
 * SudokuBoardTest.encoded boards in Base64 and save boards with chosen progress. The tests then
 * read these back through installPack, pickBoard, pickStartedBoard and getStats.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The record stores: puzzle packages and boards, key-value pairs and settings. */
public class StoresTest {

    /**
     * Replaced before every test by freshStores.
     */
    private BoardStore store;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Started once for the whole class; the stores below are used on it.
        Phone.start(true, false);
    }

    @Before
    public void freshStores() throws Exception {
        for (String name : new String[] { "boards", "boardpacks", "preferences" }) {
            // Deleting a store that doesn't exist yet throws, and that is ignored so the first
            // test starts clean too.
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
        }
        store = new BoardStore();
        // load fills boards from empty stores, so each test sees the same starting set.
        store.load();
    }

    /**
     * Lines in the order the tests hand them to installPack: header, package id, then one Base64
     * board per line.
     */
    private static Vector pack(String header, String id, String... boards) {
        Vector lines = new Vector();
        lines.addElement(header);
        lines.addElement(id);
        for (String board : boards) {
            lines.addElement(board);
        }
        return lines;
    }

    /**
     * Narrows each char to a byte, which loses nothing since every value encoded writes fits in 8
     * bits, then encodes the bytes in Base64.
     */
    private static String board(int puzzleId, int level) {
        char[] buf = SudokuBoardTest.encoded(puzzleId, level);
        byte[] bytes = new byte[buf.length];
        for (int i = 0; i < buf.length; i++) {
            bytes[i] = (byte) buf[i];
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    private BoardStore.BoardEntry entry(int i) {
        return (BoardStore.BoardEntry) store.boards.elementAt(i);
    }

    /** Saves board i of the cache with the given state. */
    private int save(int i, boolean complete, int seconds) {
        // Loads by the puzzle id of cache entry i, and returns that id so callers can compare
        // picks.
        SudokuBoard board = store.loadBoard(entry(i).puzzleId);
        board.complete = complete;
        board.elapsedSeconds = seconds;
        assertTrue(store.saveBoard(board));
        return board.puzzleId;
    }

    @Test
    public void installPackRejectsBadPackagesAndSkipsBoardsItHolds() {
        // held re-encodes a board the store already has, to show installPack skips it.
        String held = board(entry(0).puzzleId, entry(0).boardType);
        // Each fails with -1: a wrong header, a non-numeric id, a line with characters outside
        // Base64, a package with no boards, and null; none changes the installed packs.
        assertEquals(-1, store.installPack(pack("Sudoku Board Pack", "9", board(9001, 1))));
        assertEquals(-1, store.installPack(pack("Sudoku Board Package", "nine", board(9001, 1))));
        assertEquals(-1, store.installPack(pack("Sudoku Board Package", "9", "!!!!")));
        assertEquals(-1, store.installPack(pack("Sudoku Board Package", "9")));
        assertEquals(-1, store.installPack(null));
        assertEquals("2", store.joinPackIds());

        // The result is the count of new boards: 1 the first time because held is skipped, 0 when
        // the same package comes again, and pack 9 is listed once.
        assertEquals(1, store.installPack(pack("Sudoku Board Package", "9", held, board(9001, 4))));
        assertEquals(0, store.installPack(pack("Sudoku Board Package", "9", held, board(9001, 4))));
        assertEquals("2,9", store.joinPackIds());
        assertEquals(13, store.boards.size());
        SudokuBoard installed = store.loadBoard(9001);
        assertEquals(4, installed.boardType);
        assertEquals(9, installed.packageId);
        // An installed board starts with no elapsed time and takes its level and package id from
        // the package.
        assertEquals(0, installed.elapsedSeconds);

        BoardStore reloaded = new BoardStore();
        reloaded.load();
        // A reloaded store may list the packs in either order.
        assertTrue(reloaded.joinPackIds().matches("2,9|9,2"));
        assertEquals(13, reloaded.boards.size());
    }

    @Test
    public void pickBoardTakesUnsolvedFirstThenFallsBackToSolved() {
        // Keeps the first level-1 board open and marks every other level-1 board solved, so the
        // open one is the only unsolved choice.
        int open = 0;
        for (int i = 0; i < store.boards.size(); i++) {
            if (entry(i).boardType == 1) {
                if (open == 0) {
                    open = entry(i).puzzleId;
                } else {
                    save(i, true, 10);
                }
            }
        }
        assertEquals(open, store.pickBoard(1));
        SudokuBoard last = store.loadBoard(open);
        last.complete = true;
        store.saveBoard(last);
        // With all level-1 boards solved, pickBoard still returns a level-1 board rather than 0.
        assertEquals(1, store.loadBoard(store.pickBoard(1)).boardType);
        // 0 comes back for a level the store has no boards of.
        assertEquals(0, store.pickBoard(5));
    }

    @Test
    public void pickStartedBoardPrefersStartedOnesAndNeverSolvedOnes() {
        // Board 5 gets 42 seconds but stays unsolved, making it the only started board.
        int started = save(5, false, 42);
        // Asked five times, it returns the same board each time.
        for (int i = 0; i < 5; i++) {
            assertEquals(started, store.pickStartedBoard(0));
        }
        int level = entry(5).boardType;
        for (int i = 0; i < store.boards.size(); i++) {
            if (entry(i).boardType == level) {
                save(i, true, 0);
            }
        }
        // Once every board of that level is solved, the started one included, none qualifies and 0
        // comes back.
        assertEquals(0, store.pickStartedBoard(level));
    }

    @Test
    public void getStatsCountsAndAveragesPerLevel() {
        int level = entry(0).boardType;
        int done = 0;
        // Solves the first two boards of board 0's level, in 100 and 51 seconds.
        for (int i = 0; i < store.boards.size() && done < 2; i++) {
            if (entry(i).boardType == level) {
                save(i, true, done == 0 ? 100 : 51);
                done++;
            }
        }
        // The last board is started for 7 seconds and left unsolved.
        save(store.boards.size() - 1, false, 7);
        BoardStore.Stats stats = store.getStats();
        assertEquals(10, stats.totalCount);
        assertEquals(2, stats.completedCount);
        // Of the 12 boards, 2 are completed, 1 partial and 9 untouched.
        assertEquals(1, stats.partialCount);
        assertEquals(9, stats.emptyCount);
        assertEquals(1, stats.unfinishedPerLevel[level - 1]);
        assertEquals(2, stats.completedPerLevel[level - 1]);
        // (100 + 51) / 2 = 75.5 comes out as 75, and because only this level has solved boards the
        // overall average is 75 too.
        assertEquals(75, stats.averagePerLevel[level - 1]);
        assertEquals(75, stats.averageValue);
        // level % 4 points to a different level's slot, which has no solved boards, so its average
        // is 0.
        assertEquals(0, stats.averagePerLevel[level % 4]);
    }

    @Test
    public void keyValueStoreAndSettingsKeepTheirValues() {
        KeyValueStore kv = new KeyValueStore("preferences");
        assertTrue(kv.put("a", "1"));
        assertTrue(kv.put("b", "2"));
        // Putting an existing key again replaces its value, so there are still two keys.
        assertTrue(kv.put("a", "3"));
        assertEquals("3", kv.get("a"));
        assertNull(kv.get("c"));
        assertEquals(2, kv.keys().size());
        kv.close();
        // After close, get returns null.
        assertNull(kv.get("a"));

        // A second Settings loaded after save sees every saved field and the buy form entry, while
        // manageLights, never set, reads false.
        Settings settings = new Settings();
        assertTrue(settings.load());
        settings.fullscreen = true;
        settings.clientId = 12;
        settings.clientCid = 34;
        settings.recentBoardId = 2003;
        settings.buyForms.put("email", "me@example.org");
        assertTrue(settings.save());
        Settings loaded = new Settings();
        assertTrue(loaded.load());
        assertTrue(loaded.fullscreen);
        assertFalse(loaded.manageLights);
        assertEquals(12, loaded.clientId);
        assertEquals(34, loaded.clientCid);
        assertEquals(2003, loaded.recentBoardId);
        Hashtable forms = new Hashtable();
        forms.put("email", "me@example.org");
        assertEquals(forms, loaded.buyForms);
        // clientInfo is filled on load and ends with the fixed suffix shown.
        assertTrue(loaded.clientInfo.endsWith("/MIDP-2.0/CLDC-1.1/JBSudoku_v2.3"));
    }
}
