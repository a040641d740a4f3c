/*
 * Tests BuyForm, ProductList and the board's letter keys on one emulated phone, started once for
 * the whole class. Because of that, the settings table of remembered answers is shared by all
 * these tests. Forms are built directly and shown, then read item by item or driven through their
 * commands.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.choose;
import static unnamed.Phone.command;
import static unnamed.Phone.text;
import static unnamed.Phone.waitFor;

import com.fenberel.mobile.sudoku.BaboonsSudoku;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The store's forms and the board's keypad rules. */
public class FormsTest {

    private static BaboonsSudoku midlet;

    @BeforeClass
    public static void startPhone() throws Exception {
        midlet = Phone.start(true, false);
    }

    /**
     * Product 5, Pack and 1.99 fill the placeholders. rows are set before buildForm so the items
     * exist once it returns.
     */
    private static BuyForm buyForm(String... rows) throws Exception {
        BuyForm form = new BuyForm(midlet);
        form.setProductInfo("5", "Pack", "1.99");
        form.rows = new Vector(Arrays.asList(rows));
        form.buildForm();
        midlet.show(form);
        Phone.until(() -> Phone.current() == form);
        return form;
    }

    @Test
    public void purchaseFormBuildsEachKindOfRow() throws Exception {
        // The phone row's maxlen of 0 becomes 32, and the choice's "broken" entry has no '#' and
        // is dropped. The three-field str row makes no item, which leaves four items.
        BuyForm form = buyForm(
            "comment;Buy %product_descr% (%product_id%) for $%price%",
            "num_phone;0;phone;0;0;0;Phone",
            "str_email;20;email;1;0;1;E-mail",
            "choice;0;plan;0;0;1;Plan;a#Plan A|b#Plan B|broken",
            "str;10;short");
        assertEquals(4, form.size());
        assertEquals("Buy Pack (5) for $1.99", text(form, 0));
        TextField phone = (TextField) form.get(1);
        assertEquals("Phone", phone.getLabel());
        assertEquals(TextField.PHONENUMBER, phone.getConstraints());
        assertEquals(32, phone.getMaxSize());
        TextField email = (TextField) form.get(2);
        assertEquals(TextField.EMAILADDR, email.getConstraints());
        assertEquals(20, email.getMaxSize());
        ChoiceGroup plan = (ChoiceGroup) form.get(3);
        assertEquals(2, plan.size());
        assertEquals("Plan B", plan.getString(1));
    }

    @Test
    public void buyRemembersAndEncryptsTheFields() throws Exception {
        // Saved before the form is built, so restoreValues preselects the b entry.
        midlet.settings.buyForms.put("plan", "b");
        BuyForm form = buyForm(
            "str_email;40;email;1;0;1;E-mail",
            "num;16;card;0;1;0;Card number",
            "choice;0;plan;0;0;1;Plan;a#Plan A|b#Plan B");
        assertEquals(1, ((ChoiceGroup) form.get(2)).getSelectedIndex());
        ((TextField) form.get(0)).setString("me@example.org");
        ((TextField) form.get(1)).setString("4111");
        // email is required and filled, so validation passes and a PurchaseForm opens.
        command("Buy");
        PurchaseForm order = waitFor(PurchaseForm.class);
        assertEquals("5", order.productId);
        assertEquals("me@example.org", order.formFields.get("email"));
        assertEquals("b", order.formFields.get("plan"));
        // card has its encrypted flag set, so its value must equal RC4 from the JDK keyed with the
        // form key XOR the CID.
        assertEquals(Phone.rc4Hex(order.formKey ^ midlet.settings.clientCid, 1828867682, "4111"),
            order.formFields.get("card"));
        assertEquals("me@example.org", midlet.settings.buyForms.get("email"));
        // card's remember flag is 0, so only email and plan reach the settings.
        assertFalse(midlet.settings.buyForms.containsKey("card"));
        // The order's answer, which may save a CID, lands before the next test's phone starts.
        Phone.until(() -> Phone.hasCommand("Back"));
    }

    @Test
    public void aProductWithoutThreeFieldsShowsUnknownAndOpensNothing() throws Exception {
        // The second product row has only two fields.
        ProductList list = new ProductList(midlet, new Vector(Arrays.asList("5;Pack;1.99", "6;Odd")), new Vector());
        list.populateList();
        midlet.show(list);
        waitFor(ProductList.class);
        assertEquals("Pack ($1.99)", list.getString(0));
        assertEquals("??? (???)", list.getString(1));
        // Choosing the unknown product leaves the same list on screen.
        choose("???");
        assertTrue(Phone.current() == list);
        choose("Pack");
        waitFor(BuyForm.class);
    }

    @Test
    public void letterKeysActAsTheKeypadAndAnArrowLeavesSetMode() throws Exception {
        midlet.showGame();
        SudokuBoard puzzle = waitFor(GameCanvas.class).puzzle;
        int[] cell = Phone.firstCell(puzzle, false);
        Phone.moveTo(cell);
        Phone.tap('b');
        Phone.tap('e');
        assertEquals(3, Phone.valueAt(puzzle, cell));
        Phone.tap('v');
        Phone.tap('0');
        Phone.tap('c');
        // Note n is bit n-1, so 1 << 8 is the note for 9.
        assertEquals(1 << 8, BitFlags.getNotes(puzzle.getCell(cell[0], cell[1])));
        // An arrow ends set mode and moves one column, wrapping column 8 to 0.
        Phone.tap(Phone.keyFor(Canvas.RIGHT));
        assertEquals(Boolean.TRUE, Phone.field("moveMode"));
        assertEquals((cell[0] + 1) % 9, Phone.field("selectedColumn"));
    }
}
