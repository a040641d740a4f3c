package unnamed;

import com.fenberel.mobile.sudoku.BaboonsSudoku;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Each product string holds three fields separated by ';'. The second and third are shown, and all
 * three go to BuyForm on selection.
 */
public final class ProductList extends List implements CommandListener {

    private Command cancelCommand = null;
    private BaboonsSudoku game = null;

    // Vector of product string data.
    private Vector products = null;

    // Vector of form row data.
    private Vector forms = null;

    public ProductList(BaboonsSudoku gameInstance, Vector productData,
        Vector formRows) {

        // Initialize game list.
        super("Select puzzle product:", List.IMPLICIT);

        products = productData;
        forms = formRows;

        // Set command listener.
        setCommandListener(this);

        // Add cancel command.
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        addCommand(cancelCommand);

        game = gameInstance;

        return;

    }

    // Populate list with products.
    public final void populateList() {

        // Clear the existing items.
        Utils.clearList(this);

        String nextProduct;

        // Add products.
        {
            Enumeration entries;
            entries = products.elements();
            while (entries.hasMoreElements()) {
                // Add product listing.
                nextProduct = (String) entries.nextElement();
                if (nextProduct != null) {
                    // Null and empty entries are skipped, so list positions match products indexes
                    // only while none is skipped.
                    if (nextProduct.length() > 0) {
                        append(formatProduct(nextProduct), null);
                    }
                }
            }
            nextProduct = null;
        }

        return;

    }

    // Command event handler.
    public final void commandAction(Command action, Displayable currentForm) {

        if (action == SELECT_COMMAND) {

            // Get selected product data.
            String productData;
            // The list index is used directly as the index into products.
            productData = (String) products.elementAt(getSelectedIndex());

            // Display buy form for selected product.
            BuyForm buyForm;
            buyForm = new BuyForm(game);
            java.util.Vector productParts;
            productParts = Utils.split(productData, ';');
            // A product without exactly three fields opens nothing and leaves the list on screen.
            if (productParts.size() == 3) {

                buyForm.setProductInfo((String) productParts.elementAt(0),
                    (String) productParts.elementAt(1),
                    (String) productParts.elementAt(2));
                buyForm.rows = forms;
                buyForm.buildForm();

                // Display form.
                game.show(buyForm);
            }

        } else if (action == cancelCommand) {
            // Return to level selection.
            game.showLevelSelect();
        }

        return;

    }

    // Format given product data in semicolon delimited format.
    private static String formatProduct(String productData) {

        java.util.Vector productParts = null;

        // Split productString using ";" as delimiter.
        String result;
        productParts = Utils.split(productData, ';');
        if (productParts.size() != 3) {
            // For example, "x;Pack;1.99" is shown as "Pack ($1.99)". Any other field count shows
            // "??? (???)".
            result = "??? (???)";
        } else {
            result = (String) productParts.elementAt(1) + " ($" +
                (String) productParts.elementAt(2) + ")";
        }

        return result;

    }

}
