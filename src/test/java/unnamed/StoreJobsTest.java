/*
 * Drives the midlet through the Phone helpers against StoreStandIn: product listing, the buy
 * form's checks and remembered e-mail, unpaid and paid purchases, refused searches, UTF-8 round
 * trips through HttpPostTask, cancelling running jobs, and download by code. Every test except the
 * UTF-8 one starts the phone with Phone.start. Each test then alternates commands with waitFor
 * calls that hand back the screen of the expected class before the next step touches it. The store
 * is started once for the class, and some tests flip its private paid flag by reflection or hold
 * its class lock to keep a job in flight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.choose;
import static unnamed.Phone.command;
import static unnamed.Phone.hasCommand;
import static unnamed.Phone.text;
import static unnamed.Phone.until;
import static unnamed.Phone.waitFor;

import com.fenberel.mobile.sudoku.BaboonsSudoku;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import store.StoreStandIn;

/** Buy new and Download by code, against the store stand-in. */
public class StoreJobsTest {

    /**
     * Runs once before any test, so every test here talks to the same started store.
     */
    @BeforeClass
    public static void startStore() throws Exception {
        StoreStandIn.start("stubs/store.p12");
    }

    /**
     * Repeats the check through until rather than reading once, because the form's first item
     * changes only after the store has replied.
     */
    private static void waitForText(final Form form, final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(form, 0).equals(text);
            }
        });
    }

    /**
     * Goes from the game screen through Buy new to the product list, picks the named product and
     * returns the buy form that opens, so callers must be where Phone.newPuzzle works.
     */
    private static BuyForm openProduct(String name) throws Exception {
        Phone.newPuzzle("Buy new");
        waitFor(ProductList.class);
        choose(name);
        return waitFor(BuyForm.class);
    }

    @Test
    public void buyNewListsProductsChecksTheFormAndShowsTheUnpaidAnswer() throws Exception {
        BaboonsSudoku midlet = Phone.start(true, false);
        Phone.newPuzzle("Buy new");
        List products = waitFor(ProductList.class);
        // StoreStandIn offers two products, and the first shows name, puzzle count and price on
        // one line.
        assertEquals(2, products.size());
        assertEquals("Sudoku pack (4 puzzles) ($1.99)", products.getString(0));
        // By the time the list shows, a nonzero clientId has been stored in the settings.
        assertTrue(midlet.settings.clientId != 0);
        // Each Cancel goes back one screen: product list, then new-puzzle list, then game.
        command("Cancel");
        waitFor(NewPuzzleList.class);
        command("Cancel");
        waitFor(GameCanvas.class);

        BuyForm form = openProduct("Sudoku pack");
        assertEquals("You are buying Sudoku pack (4 puzzles) for $1.99.", text(form, 0));
        // Buy with the e-mail field empty is stopped by the form check with an alert.
        command("Buy");
        assertEquals("E-mail cannot be left empty.", waitFor(Alert.class).getString());
        // The alert has replaced the form, so the test shows the form again before filling it.
        midlet.show(form);
        waitFor(BuyForm.class);
        ((TextField) form.get(1)).setString("me@example.org");
        ((TextField) form.get(2)).setString("4111");
        // Field 1 holds the e-mail and field 2 the card number; with paid left off, the store
        // refuses the payment.
        command("Buy");
        PurchaseForm answer = waitFor(PurchaseForm.class);
        waitForText(answer, "The payment was not accepted. No puzzles were bought.");
        assertTrue(hasCommand("Back"));
        command("Back");
        waitFor(BuyForm.class);
        command("Cancel");
        waitFor(NewPuzzleList.class);
        // Nothing was installed, so the phone still holds the 12 boards it started with.
        assertEquals(12, midlet.puzzleStore.boards.size());

        command("Cancel");
        waitFor(GameCanvas.class);
        // On reopening, the e-mail is kept from the last attempt but the card field is empty
        // again.
        form = openProduct("Sudoku pack");
        assertEquals("me@example.org", ((TextField) form.get(1)).getString());
        assertEquals("", ((TextField) form.get(2)).getString());
    }

    @Test
    public void aPaidPurchaseInstallsTheBoughtPuzzles() throws Exception {
        // paid is a private static flag, set by reflection so the store accepts the payment; the
        // finally block clears it so later tests still see refusals whatever order they run in.
        Field paid = StoreStandIn.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(null, true);
        try {
            BaboonsSudoku midlet = Phone.start(true, false);
            BuyForm form = openProduct("Sudoku pack");
            ((TextField) form.get(1)).setString("me@example.org");
            // Only the e-mail is filled, and with paid on the purchase still completes.
            command("Buy");
            waitForText(waitFor(PurchaseForm.class),
                "Download of 4 new puzzles of type \"Sudoku pack\" is successfully completed.");
            // 12 starting boards plus the 4 bought ones make 16, and the bought pack's id 5 joins
            // pack 2.
            assertEquals(16, midlet.puzzleStore.boards.size());
            assertEquals("2,5", midlet.puzzleStore.joinPackIds());
            command("OK");
            waitFor(NewPuzzleList.class);
        } finally {
            paid.setBoolean(null, false);
        }
    }

    @Test
    public void aRefusedOrEmptySearchOffersOK() throws Exception {
        BaboonsSudoku midlet = Phone.start(true, false);
        // Two replies in the @KEY:value line format, a closed shop with its message and a
        // successful search that found zero products; both must end with an OK command.
        String[] replies = { "@STATUS:CLOSED\n@MESSAGE:The shop is closed.", "@STATUS:OK\n@PRODUCTS:0" };
        String[] texts = { "The shop is closed.", "No products available for this application." };
        // statusItem is private, so each round builds the form by hand, plants a new StringItem
        // there by reflection and appends it as item 0, which text(search, 0) reads.
        Field status = ProductSearchForm.class.getDeclaredField("statusItem");
        status.setAccessible(true);
        for (int i = 0; i < replies.length; i++) {
            ProductSearchForm search = new ProductSearchForm(midlet);
            StringItem item = new StringItem("", "");
            status.set(search, item);
            search.append(item);
            midlet.show(search);
            waitFor(ProductSearchForm.class);
            // Hands the reply straight to onResult instead of waiting for a network answer.
            search.onResult(replies[i]);
            assertEquals(texts[i], text(search, 0));
            // OK after either outcome returns to the game screen.
            command("OK");
            waitFor(GameCanvas.class);
        }
    }

    /**
     * The timeout bounds done.await, which would otherwise wait forever if neither onResult nor
     * onFailure ran.
     */
    @Test(timeout = 20000)
    public void storeTextTravelsAsUtf8BothWays() throws Exception {
        // Echoes the posted value back as UTF-8 text.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String value = Utils.readAll(exchange.getRequestBody());
                // Takes everything after the first '=' as the value, or the whole body if there is
                // none, URL-decodes it as UTF-8 and re-encodes it as UTF-8 bytes, so the reply
                // matches only if the client both sends and reads UTF-8.
                byte[] body = URLDecoder.decode(value.substring(value.indexOf('=') + 1), "UTF-8").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                // The length given is the byte count, which differs from the char count for
                // non-ASCII text.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        echo.start();
        // The one-element array and the latch carry the answer out of the listener; countDown
        // happens-before the return of await, so answer[0] is visible afterwards.
        final String[] answer = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The server was bound to port 0, so the system chose a free port, read back here.
        HttpPostTask post = new HttpPostTask("http://127.0.0.1:" + echo.getAddress().getPort() + "/mobile/",
            new HttpPostListener() {
                public void onResult(String response) {
                    answer[0] = response;
                    done.countDown();
                }
                // A failure also releases the latch, so the test fails on the assertion with the
                // message instead of hanging.
                public void onFailure(String message) {
                    answer[0] = message;
                    done.countDown();
                }
                public void onCancel() {
                }
            });
        // The value holds non-ASCII characters, which need more than one UTF-8 byte each.
        post.addParam("message", "\u0416\u0451\u043b\u0442\u044b\u0439 caf\u00e9");
        post.start();
        done.await();
        // Stopped before the assertion so a mismatch doesn't leave the server running.
        echo.stop(0);
        assertEquals("\u0416\u0451\u043b\u0442\u044b\u0439 caf\u00e9", answer[0]);
    }

    @Test
    public void cancelStopsARunningProductSearch() throws Exception {
        Phone.start(true, false);
        // The stand-in hands out a new CID under this lock, so the search waits while it is held.
        synchronized (StoreStandIn.class) {
            Phone.newPuzzle("Buy new");
            Form search = waitFor(ProductSearchForm.class);
            // Cancel runs while the search is still blocked, so the status must read Cancelled
            // before the lock is released.
            command("Cancel");
            assertEquals("Cancelled", text(search, 0));
        }
        // Once the lock is released the cancelled search offers OK, which returns to the game
        // screen.
        command("OK");
        waitFor(GameCanvas.class);
    }

    @Test
    public void downloadByCodeInstallsReportsAndRefuses() throws Exception {
        BaboonsSudoku midlet = Phone.start(true, false);
        Phone.newPuzzle("Download by code");
        DownloadForm form = waitFor(DownloadForm.class);
        // Download with an empty code only shows the prompt in item 0 and keeps the Download
        // command.
        command("Download");
        assertEquals("Enter the download code:", text(form, 0));
        assertTrue(hasCommand("Download"));

        String[] answers = {
            "Download of 4 new puzzles of type \"Download pack\" is successfully completed.",
            "This puzzle package is already installed.",
            "No puzzle package has that download code." };
        // The same code twice, then an unknown one: the first install succeeds, the second is
        // turned away as already installed and the third as unknown.
        String[] codes = { StoreStandIn.DOWNLOAD_CODE, StoreStandIn.DOWNLOAD_CODE, "1" };
        for (int i = 0; i < codes.length; i++) {
            ((TextField) form.get(1)).setString(codes[i]);
            command("Download");
            // Each answer replaces item 0 of the same form, so the form object is reused across
            // rounds.
            waitForText(form, answers[i]);
            command("OK");
            List list = waitFor(NewPuzzleList.class);
            assertEquals(Difficulty.getName(1) + " (4)", list.getString(1));
            // After the last code the form isn't reopened.
            if (i < codes.length - 1) {
                choose("Download by code");
                waitFor(DownloadForm.class);
            }
        }
        // Only the first round installed anything, so pack 7 joins pack 2 once.
        assertEquals("2,7", midlet.puzzleStore.joinPackIds());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        BaboonsSudoku midlet = Phone.start(true, false);
        Phone.newPuzzle("Download by code");
        DownloadForm form = waitFor(DownloadForm.class);
        ((TextField) form.get(1)).setString(StoreStandIn.DOWNLOAD_CODE);
        // The stand-in hands out a new CID under this lock, so the download waits while it is held.
        synchronized (StoreStandIn.class) {
            // Download and Cancel both run while the lock is held, so the download is cancelled
            // before it can finish.
            command("Download");
            command("Cancel");
            assertEquals("Cancelled", text(form, 0));
        }
        // Waits half a second after the lock is released so a late install would show in the board
        // count, which must stay at 12.
        Thread.sleep(500);
        assertEquals(12, midlet.puzzleStore.boards.size());
        // OK after a cancelled download goes to the new-puzzle list, where a cancelled search went
        // to the game screen.
        command("OK");
        waitFor(NewPuzzleList.class);
    }
}
