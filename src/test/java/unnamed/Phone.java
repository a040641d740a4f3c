package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.fenberel.mobile.sudoku.BaboonsSudoku;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Commands;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: runs the MIDlet in MicroEmulator's headless mode and acts as its player. */
final class Phone {

    static BaboonsSudoku midlet;

    /** Starts the MIDlet, on empty record stores when fresh, and waits for the board. */
    static BaboonsSudoku start(boolean fresh, boolean nokia) throws Exception {
        launch(fresh, nokia ? "nokia" : "device");
        waitFor(GameCanvas.class);
        return midlet;
    }

    /** Starts the MIDlet on the named device of org/microemu/device/default. */
    static void launch(boolean fresh, String device) throws Exception {
        if (fresh) {
            File[] stores = new File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
            for (int i = 0; stores != null && i < stores.length; i++) {
                stores[i].delete();
            }
        }
        Headless.main(new String[] { "--rms", "file", "--device", "org/microemu/device/default/" + device + ".xml",
            "--appclassloader", "system", BaboonsSudoku.class.getName() });
        midlet = (BaboonsSudoku) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static GameCanvas game() {
        return midlet.game;
    }

    /** Waits until a screen of the given class is shown, and returns it. */
    static <T> T waitFor(final Class<T> screen) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isInstance(current());
            }
        });
        return screen.cast(current());
    }

    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out; the screen is " + current());
    }

    /** Waits until the display has handled the events given to it so far. */
    static void settle() throws Exception {
        if (MIDletBridge.getMIDletContext(midlet) == null) {
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
    }

    /** A key pressed and released at once. */
    static void tap(int key) throws Exception {
        display().keyPressed(key);
        display().keyReleased(key);
        settle();
    }

    /** A key held past the canvas's 800 ms delay. */
    static void hold(int key) throws Exception {
        display().keyPressed(key);
        Thread.sleep(1300);
        display().keyReleased(key);
        settle();
    }

    static int keyFor(int gameAction) {
        return game().getKeyCode(gameAction);
    }

    static void arrow(int gameAction, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            tap(keyFor(gameAction));
        }
    }

    /** Gives the current screen its command with the given label. */
    static void command(String label) throws Exception {
        Displayable screen = current();
        Command command = Commands.find(screen, label);
        assertNotNull(label + " on " + screen, command);
        display().commandAction(command, screen);
        settle();
    }

    static boolean hasCommand(String label) {
        return Commands.find(current(), label) != null;
    }

    /** Picks the item of the current list whose text starts with prefix. */
    static void choose(String prefix) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(prefix)) {
                list.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, list);
                settle();
                return;
            }
        }
        fail("no " + prefix + " in the list");
    }

    /** Starts on empty record stores and moves the cursor to the first open cell; {x, y}. */
    static int[] startAtOpenCell() throws Exception {
        start(true, false);
        int[] cell = firstCell(game().puzzle, false);
        moveTo(cell);
        return cell;
    }

    /** Picks an item of the New puzzle list. */
    static void newPuzzle(String item) throws Exception {
        command("New puzzle");
        waitFor(NewPuzzleList.class);
        choose(item);
    }

    /** The first cell, row by row, that is a clue or is not; {x, y}. */
    static int[] firstCell(SudokuBoard board, boolean clue) {
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (BitFlags.isGiven(board.getCell(x, y)) == clue) {
                    return new int[] { x, y };
                }
            }
        }
        return null;
    }

    /** Moves the cursor from the top left cell to {x, y}. */
    static void moveTo(int[] cell) throws Exception {
        moveFrom(new int[] { 0, 0 }, cell);
    }

    static void moveFrom(int[] from, int[] to) throws Exception {
        arrow(Canvas.RIGHT, (to[0] - from[0] + 9) % 9);
        arrow(Canvas.DOWN, (to[1] - from[1] + 9) % 9);
    }

    /** Paints the board into an image and tells whether any pixel has the colour rgb. */
    static boolean shows(int rgb) {
        GameCanvas canvas = game();
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Image image = Image.createImage(width, height);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == rgb) {
                return true;
            }
        }
        return false;
    }

    /** A private field of the board canvas. */
    static Object field(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game());
    }

    /** The value entered at {x, y}, or 0. */
    static int valueAt(SudokuBoard board, int[] cell) {
        return BitFlags.getValue(board.getCell(cell[0], cell[1]));
    }

    /** The text of a form's item. */
    static String text(Displayable form, int item) {
        return ((StringItem) ((Form) form).get(item)).getText();
    }

    /** RC4 from the JDK, keyed and dropped as the game's form cipher is; upper-case hex. */
    static String rc4Hex(int k0, int k1, String text) throws Exception {
        byte[] key = new byte[8];
        for (int a = 0; a < 4; a++) {
            key[a * 2] = (byte) (k0 >>> (8 * a));
            key[a * 2 + 1] = (byte) (k1 >>> (8 * a));
        }
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        rc4.update(new byte[(k0 >>> 13) & 0xFF]);
        StringBuilder hex = new StringBuilder();
        for (byte b : rc4.update(text.getBytes("ISO-8859-1"))) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    static int solution(SudokuBoard board, int[] cell) {
        return BitFlags.getSolution(board.getCell(cell[0], cell[1]));
    }
}
