package unnamed;

import com.fenberel.mobile.sudoku.BaboonsSudoku;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Shows the progress of a product search and hands the parsed reply to ProductList. Cancel is
 * shown while the request runs. OK is added after a failure, a refused or empty reply, or a
 * cancellation.
 */
public final class ProductSearchForm extends Form implements CommandListener,
    HttpPostListener {

    // Parent game controller.
    private BaboonsSudoku game = null;

    // OK command.
    private Command okCommand = null;

    // Cancel request command.
    private Command cancelCommand = null;

    // String item with status text.
    private StringItem statusItem = null;

    // Running web request.
    public HttpPostTask request = null;

    public ProductSearchForm(BaboonsSudoku gameInstance) {

        // Initialize form with blank title.
        super("");

        // Attach parent game instance.
        game = gameInstance;

        // Set command listener.
        setCommandListener(this);

        // Create OK command.
        okCommand = new Command("OK", Command.CANCEL, 1);

        // Create Cancel command.
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        return;

    }

    // Launch a server request to look for product offers.
    public final void startSearch() {

        // Remove OK command.
        removeCommand(okCommand);

        // Add cancel command.
        addCommand(cancelCommand);

        // Clear existing contents.
        Utils.clearForm(this);

        // Add new text item.
        statusItem = new StringItem("",
            "Searching product information from PuzzleShop.example...");
        // statusItem is the only item on the form, and the callbacks below change its text.
        append(statusItem);

        // Launch search in background thread.
        request = new HttpPostTask(
            "https://store.puzzleshop.example/mobile/products.php", this);
        // The stored customer and client ids go with each request. A new customer id in the reply
        // is saved by parseResponse.
        request.userAgent = game.settings.clientInfo;
        request.addParam("cid", String.valueOf(game.settings.clientId));
        request.addParam("ccid", String.valueOf(game.settings.clientCid));
        request.addParam("client", game.settings.clientInfo);
        request.addParam("version", "v2.3");
        request.addParam("products", "Sudoku");
        request.start();

        return;

    }

    // Event handler for data request failure.
    public final void onFailure(String errorMessage) {

        // Remove cancel command.
        removeCommand(cancelCommand);

        // Set exception message text.
        statusItem.setText("Error: " + errorMessage);

        // Add OK command.
        addCommand(okCommand);

        return;

    }

    // Event handler for data response.
    public final void onResult(String responseText) {

        // Remove cancel command.
        removeCommand(cancelCommand);

        // Parse response.
        parseResponse(responseText);

        return;

    }

    // Event handler for data cancellation.
    public final void onCancel() {

        // Remove cancel command.
        removeCommand(cancelCommand);

        // Set message text.
        statusItem.setText("Cancelled");

        // Add OK command.
        addCommand(okCommand);

        return;

    }

    // Command event handler.
    public final void commandAction(Command action, Displayable currentForm) {

        // Check if current action was cancelled.
        if (action == okCommand) {
            // Return to game.
            game.showGame();
        } else if (action == cancelCommand) {
            // request is null until startSearch has run.
            if (request != null) request.cancel();
        }

        return;

    }

    // Interpret response from product search page.
    private void parseResponse(String responseData) {

        int customerId = 0;
        ResponseParser setupResponse = null;

        // Parse site response.
        setupResponse = new ResponseParser(responseData);

        // Try to save the customer ID.
        if (setupResponse.hasValue("CID")) {
            try {
                // A CID that does not parse counts as 0 and leaves the saved id unchanged.
                // Settings are saved only when the id changes.
                customerId = Integer.parseInt(setupResponse.getValue("CID"));
            } catch (NumberFormatException e) {
                customerId = 0;
            }
        }
        if (customerId != 0 && customerId != game.settings.clientId) {
            game.settings.clientId = customerId;
            game.settings.save();
        }

        // Check if request was successful.
        String processResult = "";
        boolean processFlag = true;
        // A reply without STATUS is treated as success. For any status other than "OK", the
        // MESSAGE text is shown if present, or else the status itself.
        if (setupResponse.hasValue("STATUS")) {
            processResult = setupResponse.getValue("STATUS");
            if (processResult.equals("OK") == false) {
                if (setupResponse.hasValue("MESSAGE")) {
                    processResult = setupResponse.getValue("MESSAGE");
                }
                processFlag = false;
            }
        }

        // If request failed, display error message.
        if (processFlag != true) {
            // Show failure message.
            statusItem.setText(processResult);
            addCommand(okCommand);
            // Cannot continue.
            return;
        }

        // Get number of products.
        int productCount = 0;
        // PRODUCTS must be present and numeric for the list to be built.
        productCount = Integer.valueOf(setupResponse.getValue("PRODUCTS"))
            .intValue();

        if (productCount <= 0) {
            statusItem.setText("No products available for this application.");
            addCommand(okCommand);
            return;
        }

        // Get returned forms and products.
        Vector formData = null;
        Vector productData = null;
        formData = setupResponse.getList("FORM");
        productData = setupResponse.getList("PRODUCT");

        // Display list with products.
        ProductList productsForm;
        // All PRODUCT and FORM values are passed on. ProductList shows the products and gives the
        // form rows to the purchase form.
        productsForm = new ProductList(game, productData, formData);
        productsForm.populateList();
        game.show(productsForm);

        return;

    }

}
