package unnamed;

import com.fenberel.mobile.sudoku.BaboonsSudoku;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/***************************************************************************************************************************************
*
* Download Puzzle Form
*
*****************************************************************************************************************************************/
public final class DownloadForm extends Form implements CommandListener, HttpPostListener {

    /** Reference to the sudoku MIDlet. **/
    private BaboonsSudoku sudoku = null;


    // COMMANDS:
    //    ------------------------------------------------------------------------------------------------------------------------------
    private Command okCommand = null;
    private Command downloadCommand = null;
    private Command cancelCommand = null;
    private Command stopCommand = null;

    // GUI ELEMENTS:
    //    ------------------------------------------------------------------------------------------------------------------------------

    /** Current status of the download job. **/
    private StringItem statusItem = null;

    /** User-supplied download ID, to be looked up on the server. **/
    private TextField codeField = null;

    /** HTTP download client. **/
    public HttpPostTask downloader = null;



    /**
    * Build a new "download puzzles" screen.
    */
    public DownloadForm(BaboonsSudoku sudoku) {

        super("");

        this.sudoku = sudoku;

        this.setCommandListener(this);

        // Create commands
        this.okCommand       = new Command("OK",       Command.CANCEL, 1);
        this.downloadCommand = new Command("Download", Command.OK,     1);
        this.cancelCommand   = new Command("Cancel",   Command.CANCEL, 1);
        this.stopCommand     = new Command("Cancel",   Command.CANCEL, 1);

    }

    /**
    * Show code entry screen.
    */
    public final void showCodeEntry() {

        Utils.clearForm(this);

        // Create items
        this.statusItem = new StringItem("", "");
        this.codeField = new TextField("", "", 10, TextField.NUMERIC);

        // Update commands
        this.removeCommand(this.stopCommand);
        this.removeCommand(this.okCommand);
        this.addCommand(this.downloadCommand);
        this.addCommand(this.cancelCommand);

        // Update screen
        this.append(this.statusItem);
        this.append(this.codeField);

        // Update status
        this.statusItem.setText("Enter the download code:");

    }

    /**
    * Called in case of HTTP download task failure.
    */
    public final void onFailure(String errorMessage) {

        this.removeCommand(this.stopCommand);

        this.statusItem.setText(new StringBuffer("Error: ").append(errorMessage).toString());

        this.addCommand(this.okCommand);
    }

    /**
    * Called after an HTTP download task is completed.
    */
    public final void onResult(String serverResponse) {

        this.removeCommand(this.stopCommand);

        this.statusItem.setText(this.parseResponse(serverResponse));

        this.addCommand(this.okCommand);

    }

    /**
    * Called when the download has been cancelled.
    */
    public final void onCancel() {
        
        this.removeCommand(this.stopCommand);
        
        this.statusItem.setText("Cancelled");
        
        this.addCommand(this.okCommand);
        
    }

    /**
    * Handle form commands.
    */
    public final void commandAction(Command c, Displayable s) {

		// Download puzzle package
        if (c == this.downloadCommand) {

            // Get user-entered download ID
            String downloadId = null;
            if ((downloadId = this.codeField.getString()).length() <= 0) { return; }

            Utils.clearForm(this);

            // Create items
            this.statusItem = new StringItem("", "");

            // Show waiting page
            this.append(this.statusItem);
            this.statusItem.setText("Retrieving puzzle package from puzzlevendor.example...");

            // Update commands
            this.removeCommand(this.downloadCommand);
            this.removeCommand(this.okCommand);
            this.removeCommand(this.cancelCommand);
            this.addCommand(this.stopCommand);


            // Create downloader
            this.downloader = new HttpPostTask("http://store.puzzlevendor.example/mobile/download.php", this);

            this.downloader.userAgent = this.sudoku.settings.clientInfo;

            this.downloader.addParam("cid", String.valueOf(this.sudoku.settings.clientId));
            this.downloader.addParam("ccid", String.valueOf(this.sudoku.settings.clientCid));
            this.downloader.addParam("client", this.sudoku.settings.clientInfo);
            this.downloader.addParam("version", "v2.3");
            this.downloader.addParam("dl_id", downloadId);

            // Provide a list of locally-installed packages, to avoid duplicate downloads
            String installedPackages = null;
            if ((installedPackages = this.sudoku.puzzleStore.joinPackIds()) != null && installedPackages.length() > 0) {
                this.downloader.addParam("packages", installedPackages);
            }

            // Run
            this.downloader.start();

        }

        // Return to level select screen
        else if (c == this.okCommand) {
            this.sudoku.showLevelSelect();
        }

        // Return to level select screen
        else if (c == this.cancelCommand) {
            this.sudoku.showLevelSelect();
        }

        // Cancel the current download task
        else if (c == this.stopCommand) {

            // Cancel the current download job
            if (this.downloader != null) {
                this.downloader.cancel();
            }
        }



    }

    /**
    * Parse the message returned by the download server.
    */
    private String parseResponse(String serverResponse) {

        // Parse download server response
        ResponseParser response = null;
        int customerId = 0;
        if ((response = new ResponseParser(serverResponse)).hasValue("CID")) {
            try {
                customerId = Integer.parseInt(response.getValue("CID"));
            } catch (NumberFormatException nfe) {
                customerId = 0;
            }
        }

        // Process customerID assigned by the server.
        //
        // Note: if this is a new user, customerID will be set by the server, and then sent back on all subsequent logins.
        // This way the server database can track download history accurately, even on multiple devices.
        if (customerId != 0 && customerId != this.sudoku.settings.clientId) {
            this.sudoku.settings.clientId = customerId;
            this.sudoku.settings.save();
        }

        // Handle failed status
        String status = null;
        if (response.hasValue("STATUS") && (status = response.getValue("STATUS")).equals("OK") == false) {
            if (response.hasValue("MESSAGE")) {
                status = response.getValue("MESSAGE");
            }
            return status;
        }

        // Cast response as plain text lines
        Vector puzzlePackTextLines = null;
        puzzlePackTextLines = response.plainLines;

        // Import puzzle package in local puzzle store
        int newPuzzles = 0;
        if ((newPuzzles = this.sudoku.puzzleStore.installPack(puzzlePackTextLines)) < 0) {
            return "Error while processing downloaded puzzle package.";
        }
        else if (newPuzzles == 0) {
            return "This puzzle package is already installed.";
        }

        // Build download description
        String downloadDescription = new StringBuffer("Download of ").append(String.valueOf(newPuzzles)).append(" new puzzles").toString();
        if (response.hasValue("PRODUCT_DESCR") && response.getValue("PRODUCT_DESCR").length() > 0) {
            downloadDescription = new StringBuffer(downloadDescription).append(" of type \"").append(response.getValue("PRODUCT_DESCR")).append("\"").toString();
        }
        downloadDescription = new StringBuffer(downloadDescription).append(" is successfully completed.").toString();

        // Append server message, if any
        if (response.hasValue("MESSAGE") && response.getValue("MESSAGE").length() > 0) {
            downloadDescription = new StringBuffer(downloadDescription).append("\n\n").append(response.getValue("MESSAGE")).toString();
        }

        return downloadDescription;
    }

}
