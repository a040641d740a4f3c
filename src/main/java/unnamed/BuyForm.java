/*
 * Builds a purchase form from text rows split on ';', checks the answers, remembers some of them
 * and sends them. The first field of each row picks a text field, a comment line or an exclusive
 * choice group. buildForm turns the rows into items, kept in a table under each row's name, and
 * refills remembered answers from the game's settings. Buy then runs validate, saveValues and
 * collectValues over the same rows and hands the collected fields to a new PurchaseForm. rows and
 * setProductInfo must both be set before buildForm, because labels get their placeholders filled
 * while the items are made.
 */
package unnamed;

import com.fenberel.mobile.sudoku.BaboonsSudoku;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class BuyForm extends Form implements CommandListener {
	private BaboonsSudoku game = null;

	private Command buyCommand = null;
	private Command cancelCommand = null;

	private String productId = null;
	private String productDescr = null;
	private String price = null;

	/**
	 * Field rows are laid out as type;maxlen;name;required;encrypted;remember;label. Choice rows
	 * add an eighth field of value#label entries joined by '|', and comment rows are just
	 * comment;text. A "1" in required, encrypted or remember turns that behaviour on; any other
	 * text leaves it off.
	 */
	public Vector rows = null;

	/**
	 * Maps each row's name to its TextField or ChoiceGroup. It stays null until createItems runs
	 * with rows set, and validate, saveValues, restoreValues and collectValues return early while
	 * it is null.
	 */
	private Hashtable items = null;

	public BuyForm(BaboonsSudoku game) {
		super("");
		this.game = game;
		
		setCommandListener(this);

		// Both commands are made here but are only put on the form by buildForm.
		buyCommand = new Command("Buy", Command.OK, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);

		items = null;
	}

	/**
	 * A second call appends a second set of items, and the table then points only at the newer
	 * ones.
	 */
	public final void buildForm() {
		addCommand(buyCommand);
		addCommand(cancelCommand);

		createItems();
		restoreValues();
	}

	private void createItems() {
		Vector row = null;
		
		if (rows == null) return;
		if (items == null) items = new Hashtable();
		
		Enumeration e = rows.elements();
		
		while (e.hasMoreElements()) {
			String s = (String) e.nextElement();
			row = Utils.split(s, ';');
			// Rows with fewer than two fields are skipped, and a row whose type and field count
			// match no case below adds nothing. For example, "str;10;short" has three fields and
			// makes no item.
			if (row == null || row.size() < 2) continue;
			
			String type = (String) row.elementAt(0);
			
			if (type.startsWith("num") && row.size() == 7) {
				String name = (String) row.elementAt(2);

				// A maxlen of 0 or less falls back to 32. A maxlen that is not a number makes
				// Integer.valueOf throw.
				int maxlen = Integer.valueOf((String) row.elementAt(1)).intValue();
				if (maxlen <= 0) maxlen = 32;

				int constraints = TextField.NUMERIC;
				// Only the exact type num_phone switches to phone-number input; any other type
				// starting with num stays NUMERIC.
				if (type.equals("num_phone")) {
					constraints = TextField.PHONENUMBER;
				}

				String label = substitutePlaceholders((String) row.elementAt(6));

				TextField tf = new TextField(label, "", maxlen, constraints);
				items.put(name, tf);
				append(tf);
				continue;
			}

			if (type.startsWith("str") && row.size() == 7) {
				String name = (String) row.elementAt(2);

				int maxlen = Integer.valueOf((String) row.elementAt(1)).intValue();
				if (maxlen <= 0) maxlen = 32;

				int constraints = TextField.ANY;
				if (type.equals("str_email")) {
					constraints = TextField.EMAILADDR;
				}

				String label = substitutePlaceholders((String) row.elementAt(6));

				TextField tf = new TextField(label, "", maxlen, constraints);
				items.put(name, tf);
				append(tf);
				continue;
			}

			if (type.equals("comment") && row.size() == 2) {
				String comment = substitutePlaceholders((String) row.elementAt(1));
				append(new StringItem("", comment));
				continue;
			}

			if (type.equals("choice") && row.size() == 8) {
				String name = (String) row.elementAt(2);
				String label = substitutePlaceholders((String) row.elementAt(6));
				ChoiceGroup cg = new ChoiceGroup(label, ChoiceGroup.EXCLUSIVE);
				
				// Each entry is value#label and only the label is shown. An entry without '#' is
				// left out of the group.
				Vector choices = Utils.split((String)row.elementAt(7), '|');
				Enumeration ee = choices.elements();
				while (ee.hasMoreElements()) {
					String choice = (String) ee.nextElement();
					// This local table shadows the items field only inside the loop, so the put
					// below still stores into the field.
					Vector items = Utils.split(choice, '#');
					if (items.size() > 1) {
						cg.append(substitutePlaceholders((String) items.elementAt(1)), null);
					}
				}

				items.put(name, cg);
				append(cg);
				continue;
			}
		}
	}

	private void restoreValues() {
		String s, value;
		Vector row = null;
		
		if (game.settings.buyForms == null || rows == null || items == null) return;

		Enumeration e = rows.elements();
		
		while (e.hasMoreElements()) {
			s = (String) e.nextElement();
			row = Utils.split(s, ';');
			
			if (row == null || row.size() <= 1) continue;
			
			String type = (String) row.elementAt(0);
			if (type.equals("comment")) continue;
			
			if (row.size() < 7) continue;
			
			String remember = (String) row.elementAt(5);
			String name = (String) row.elementAt(2);

			// Only rows marked remember "1" that have a saved answer are touched, so on a first
			// visit every field keeps its default.
			if (! remember.equals("1") || ! game.settings.buyForms.containsKey(name)) {
				continue;
			}
			
			value = (String) game.settings.buyForms.get(name);
			
			if ((type.startsWith("num") || type.startsWith("str")) && row.size() == 7) {
				TextField tf = (TextField)items.get(name);
				if (tf != null) tf.setString(value);
				continue;
			}
			
			if (type.equals("choice") && row.size() == 8) {
				ChoiceGroup cg = (ChoiceGroup) items.get(name);
				
				int i = 0;
				Vector choices = Utils.split((String)row.elementAt(7), '|');
				Enumeration ee = choices.elements();
				while (ee.hasMoreElements()) {
					String choice = (String) ee.nextElement();
					Vector items = Utils.split(choice, '#');
					if (items.size() > 0) {
						// The saved value is compared with the part before '#', and i counts every
						// entry in the list. With saved "b" and a#Plan A|b#Plan B, index 1 is
						// selected.
						if (value.equals((String) items.elementAt(0)))
							cg.setSelectedIndex(i, true);
					}
					i++;
				}
				continue;
			}
		}
	}

	/**
	 * Rows are checked in order. The first required row with an empty answer gets one alert and
	 * makes the method return false, so only the topmost missing field is reported.
	 */
	private boolean validate() {
		String s, name, value, type, required;
		Alert alert = null;
		Vector row = null;
		
		if (rows == null || items == null) return true;

		Enumeration e = rows.elements();
		
		while (e.hasMoreElements()) {
			s = (String) e.nextElement();
			row = Utils.split(s, ';');
			if (row == null || row.size() <= 1) continue;
			
			type = (String) row.elementAt(0);
			if (type.equals("comment")) continue;
			
			required = (String) row.elementAt(3);
			name = (String) row.elementAt(2);

			if (! required.equals("1")) continue;
			
			value = "";
			if ((type.startsWith("num") || type.startsWith("str")) && row.size() == 7) {
				TextField tf = (TextField)items.get(name);
				if (tf != null) value = tf.getString();
			} else if (type.equals("choice") && row.size() == 8) {
				ChoiceGroup cg = (ChoiceGroup) items.get(name);

				int selected = cg.getSelectedIndex();
				Vector t;
				
				String choice;
				
				t = Utils.split((String)row.elementAt(7), '|');
				// The selected index is mapped back to the list entry at the same position, and
				// the answer is the part before '#', not the shown label.
				if (t.size() >= selected+1) {
					choice = (String)t.elementAt(selected); 
					t = Utils.split(choice, '#');
					if (t.size() > 0) {
						value = (String) t.elementAt(0);
					}
				}
			}

			if (value != null && value.length() > 0) continue;

			// The alert names the field by its raw label, without placeholder substitution.
			String questionName = (String)row.elementAt(6);
			alert = 
				new Alert("Missing information",
					questionName + " cannot be left empty.",
					null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			game.showAlert(alert, this);

			if (game.settings.midp2) {
				// focus the empty field; not every device supports this
				try {
					Item item = (Item)items.get(name);
					Display.getDisplay(game).setCurrentItem(item);
				} catch (Error ex) {}
			}

			return false;
		}

		return true;
	}

	/**
	 * Copies the current answer of each remember "1" row into the game's settings table. A blank
	 * field is written as an empty string, so it overwrites any older saved answer.
	 */
	private void saveValues() {
		String s, value, name, type, remember;
		Vector row = null;

		if (game.settings.buyForms == null || rows == null || items == null) return;

		Enumeration e = rows.elements();
		
		while (e.hasMoreElements()) {
			s = (String) e.nextElement();
			row = Utils.split(s, ';');
			
			if (row == null || row.size() <= 1) continue;

			type = (String) row.elementAt(0);
			if (type.equals("comment")) continue;
			
			remember = (String) row.elementAt(5);
			name = (String) row.elementAt(2);

			if (! remember.equals("1")) continue;

			value = "";
			if ((type.startsWith("num") || type.startsWith("str")) && row.size() == 7) {
				TextField tf = (TextField)items.get(name);
				if (tf != null) value = tf.getString();
			} else if (type.equals("choice") && row.size() == 8) {
				ChoiceGroup cg = (ChoiceGroup) items.get(name);

				int selected = cg.getSelectedIndex();
				Vector t;
				
				String choice;
				
				t = Utils.split((String)row.elementAt(7), '|');
				if (t.size() >= selected+1) {
					choice = (String)t.elementAt(selected); 
					t = Utils.split(choice, '#');
					if (t.size() > 0) {
						value = (String) t.elementAt(0);
					}
				}
			}

			game.settings.buyForms.put(name, value);
		}
	}

	/**
	 * Returns the answers to send, keyed by row name, or null when rows or items are missing. Rows
	 * with an empty or null answer are left out. Rows flagged encrypted are replaced by the hex
	 * from a cipher built from formKey and a fixed second number.
	 */
	private Hashtable collectValues(int formKey) {
		String s, value, name, type, encrypted;
		Vector row = null;
		Hashtable values = null;

		Rc4Cipher cipher = new Rc4Cipher(formKey, 1828867682);

		if (rows == null || items == null) return values;
		
		values = new Hashtable();

		Enumeration e = rows.elements();
		
		while (e.hasMoreElements()) {
			s = (String) e.nextElement();
			row = Utils.split(s, ';');
			
			if (row == null || row.size() <= 1) continue;
			
			type = (String) row.elementAt(0);
			if (type.equals("comment")) continue;

			name = (String) row.elementAt(2);
			value = null;
			encrypted = (String) row.elementAt(4);
			boolean encrypt = false;
			if (encrypted.equals("1")) encrypt = true;
			
			if ((type.startsWith("num") || type.startsWith("str")) && row.size() == 7) {
				TextField tf = (TextField)items.get(name);
				if (tf != null) value = tf.getString();
			} else if (type.equals("choice") && row.size() == 8) {
				ChoiceGroup cg = (ChoiceGroup) items.get(name);

				int selected = cg.getSelectedIndex();
				Vector t;
				
				String choice;
				
				t = Utils.split((String)row.elementAt(7), '|');
				if (t.size() >= selected+1) {
					choice = (String)t.elementAt(selected); 
					t = Utils.split(choice, '#');
					if (t.size() > 0) {
						value = (String) t.elementAt(0);
					}
				}
			}

			// An empty string counts as no answer, so the field is not sent at all.
			if (value != null && value.length() <= 0) value = null;
			if (value == null) continue;
			
			if (encrypt) {
				value = cipher.encodeHex(value);
			}
			
			values.put(name, value);
		}
		
		return values;
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == buyCommand) {
			if (! validate()) return;
			
			// With no product id set, Buy stops after validation, and nothing is saved or sent.
			if (productId == null || productId.length() <= 0) {
				return;
			}

			saveValues();

			PurchaseForm purchaseForm = new PurchaseForm(game, this);

			// A new random key is made for each order. The PurchaseForm gets this key as is, while
			// the fields are encrypted under the key XOR the client CID.
			int formKey = Utils.randomInt(0, Integer.MAX_VALUE);

			purchaseForm.productId = productId;
			purchaseForm.packages = game.puzzleStore.joinPackIds();
			purchaseForm.formKey = formKey;
			purchaseForm.formFields = collectValues(formKey ^ game.settings.clientCid);

			// Every field of the order is set before the form is shown and its request is started.
			game.show(purchaseForm);
			purchaseForm.startRequest();
			
			return;
		}
		
		if (c == cancelCommand) {
			game.showLevelSelect();
		}
	}

	/**
	 * Must be called before buildForm, since labels and comments are substituted while the items
	 * are made.
	 */
	public final void setProductInfo(String productId, String productDescr, String price) {
		this.productId = productId;
		this.productDescr = productDescr;
		this.price = price;
	}

	/**
	 * For example, with product 5, "Pack" and "1.99", "Buy %product_descr% (%product_id%) for
	 * $%price%" becomes "Buy Pack (5) for $1.99".
	 */
	private String substitutePlaceholders(String s) {
		String result;
		
		result = Utils.replaceAll(s, "%product_id%", productId);
		result = Utils.replaceAll(result, "%product_descr%", productDescr);
		result = Utils.replaceAll(result, "%price%", price);
		
		return result;
	}
}
