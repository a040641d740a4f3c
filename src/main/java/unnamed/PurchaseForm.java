/*
 * Runs one purchase request against the store service and shows its progress and outcome on a
 * form. The caller fills productId, packages, formFields and formKey, then calls startRequest,
 * which posts them together with the client ids and client info from Settings. The HttpPostTask
 * reports back through the listener methods. A failure or cancel shows the message with a Back
 * command to the parent buy form. A result is parsed: an updated client id is saved, a non-OK
 * status shows its message with Back, and otherwise the reply's plain lines are installed as a
 * puzzle pack and an OK command leads to level select.
 */
package unnamed;

import com.fenberel.mobile.sudoku.BaboonsSudoku;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class PurchaseForm extends Form implements CommandListener, HttpPostListener {
    private BaboonsSudoku midlet = null;
    private BuyForm returnScreen = null;
    private Command okCommand = null;
    private Command cancelCommand = null;
    private Command backCommand = null;
    private StringItem statusItem = null;
    public HttpPostTask request = null;
    public String productId = null;
    public String packages = null;
    public Hashtable formFields = null;
    public int formKey = 0;

    public PurchaseForm(BaboonsSudoku app, BuyForm parent) {
        super("");
        midlet = app;
        returnScreen = parent;
        setCommandListener(this);
        okCommand = new Command("OK", Command.CANCEL, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        backCommand = new Command("Back", Command.BACK, 1);
    }

    public final void startRequest() {
        // Each call appends a fresh status item, so the form shows one item per call.
        statusItem = new StringItem("", "");
        append(statusItem);

        // set up http request
        request = new HttpPostTask("https://store.example/mobile/buyproduct.php", this);
        // clientInfo serves both as the User-Agent header and as the client parameter.
        request.userAgent = midlet.settings.clientInfo;
        request.addParam("cid", String.valueOf(midlet.settings.clientId));
        request.addParam("ccid", String.valueOf(midlet.settings.clientCid));
        request.addParam("client", midlet.settings.clientInfo);
        request.addParam("version", "v2.3");
        request.addParam("product_id", productId);
        // packages is sent only when non-empty, whereas the other fixed fields are always added.
        if (packages != null && packages.length() > 0) {
            request.addParam("packages", packages);
        }
        request.addParam("formkey", String.valueOf(formKey));
        addFormFields(request);
        statusItem.setText("Retrieving puzzle package from store.example...");
        // setCurrentItem exists only in MIDP 2.0, and catching Error absorbs the linkage failure
        // on devices that lack it.
        if (midlet.settings.midp2) {
            try {
                Display.getDisplay(midlet).setCurrentItem(statusItem);
            } catch (Error e) {
            }
        }
        // Cancel is added before the thread starts so the user can abort at once, and each
        // callback removes it again.
        addCommand(cancelCommand);
        request.start();
    }

    private void addFormFields(HttpPostTask req) {
        if (formFields == null) {
            return;
        }
        String value;
        Enumeration keysEnum;
        String key;
        // Only non-empty values are posted, each under its key prefixed with form_. Hashtable
        // order is unspecified, so the parameter order may vary between runs.
        keysEnum = formFields.keys();
        while (keysEnum.hasMoreElements()) {
            key = (String)keysEnum.nextElement();
            value = (String)formFields.get(key);
            if (value != null && value.length() > 0) {
                req.addParam("form_"+key, value);
            }
        }
    }

    /**
     * Called on the worker thread, and it offers only Back, which returns to the buy form.
     */
    public final void onFailure(String message) {
        removeCommand(cancelCommand);
        statusItem.setText("Error: "+message);
        addCommand(backCommand);
    }

    public final void onResult(String response) {
        removeCommand(cancelCommand);
        statusItem.setText(parseResponse(response));
    }

    public final void onCancel() {
        // Reached from cancel on the thread that handled the Cancel command, possibly while the
        // worker is still running.
        removeCommand(cancelCommand);
        statusItem.setText("Cancelled");
        addCommand(backCommand);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            midlet.showLevelSelect();
        } else if (c == cancelCommand) {
            if (request != null) {
                request.cancel();
            }
        } else if (c == backCommand) {
            midlet.show(returnScreen);
        }
    }

    private String parseResponse(String raw) {
        String result = null;
        Vector lines = null;
        int cid = 0;
        ResponseParser rp = new ResponseParser(raw);

        // update client id
        if (rp.hasValue("CID")) {
            // A missing or non-numeric CID leaves cid at 0, which never replaces the stored id,
            // while a different nonzero value is saved at once.
            try {
                cid = Integer.parseInt(rp.getValue("CID"));
            } catch (NumberFormatException e) {
                cid = 0;
            }
        }
        if (cid != 0 && cid != midlet.settings.clientId) {
            midlet.settings.clientId = cid;
            midlet.settings.save();
        }

        // check errors
        if (rp.hasValue("STATUS")) {
            // A STATUS other than OK shows MESSAGE if present, and otherwise the status itself,
            // and offers only Back with nothing installed. A reply with no STATUS at all is
            // treated as success.
            String status = rp.getValue("STATUS");
            if (!status.equals("OK")) {
                String value = status;
                if (rp.hasValue("MESSAGE")) {
                    value = rp.getValue("MESSAGE");
                }
                addCommand(backCommand);
                return value;
            }
        }

        lines = rp.plainLines;

        // installPack receives every line that had no @ or # prefix, and a negative return is
        // reported as a processing error.
        int n = midlet.puzzleStore.installPack(lines);

        if (n < 0) {
            result = "Error while processing downloaded puzzle package.";
        } else {
            // For example, n = 12 with PRODUCT_DESCR Easy gives: Download of 12 new puzzles of
            // type "Easy" is successfully completed.
            result = "Download of " + String.valueOf(n) + " new puzzles";
            if (rp.hasValue("PRODUCT_DESCR")) {
                String type = rp.getValue("PRODUCT_DESCR");
                if (type.length() > 0) {
                    result += " of type \"" + type + "\"";
                }
            }
            result += " is successfully completed.";
            if (rp.hasValue("MESSAGE")) {
                String msg = rp.getValue("MESSAGE");
                if (msg.length() > 0) {
                    result += "\n\n" + msg;
                }
            }
        }
        // OK is added on both install outcomes, so even a processing error leads on to level
        // select.
        addCommand(okCommand);
        return result;
    }
}
