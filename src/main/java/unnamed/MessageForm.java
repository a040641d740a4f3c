package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Set listener and the commands before show(). They are attached only there, so later changes need
 * another show() call.
 */
public final class MessageForm extends Form {

    // Events raised by Form.
    public CommandListener listener = null;

    // Main form action command.
    public Command okCommand = null;

    // Cancel command.
    public Command cancelCommand = null;

    public MessageForm(String titleText, String messageText) {

        // Initialize form with given title.
        super(titleText);

        // Append message text if given.
        if (messageText != null) {
            append(messageText);
        }

    }

    // Show the current form.
    public final void show(Display display) {

        // Set command listener.
        if (listener != null) {
            setCommandListener(listener);
        }

        // Main action command.
        if (okCommand != null) {
            addCommand(okCommand);
        }

        // Cancel action command.
        if (cancelCommand != null) {
            addCommand(cancelCommand);
        }

        // Set current form.
        if (display != null) {
            // With a null display, the form is prepared but not made current.
            display.setCurrent(this);
        }

        return;

    }

}
