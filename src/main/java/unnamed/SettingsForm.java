package unnamed;

import com.fenberel.mobile.sudoku.BaboonsSudoku;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/***************************************************************************************************************************************
*
* Settings screen (BackLight and Full Screen only, at the moment)
*
*****************************************************************************************************************************************/
public final class SettingsForm extends Form implements CommandListener {

    /** Figure out whether to turn on full screen mode (don't display status bar). **/
    public ChoiceGroup fullScreenGroup = null;

    /** Figure out whether to keep the phone's backlight on when the game is visible. **/
    public ChoiceGroup backlightGroup = null;


    /** Quit the settings form and save any changes. **/
    public Command saveCommand = null;

    /** Quit the settings form withOUT saving any changes. **/
    public Command cancelCommand = null;

    /** Reference to a sudoku MIDlet. **/
    public BaboonsSudoku sudoku = null;

    /**
    * Build a new "Settings" form.
    */
    public SettingsForm(String title, BaboonsSudoku sudoku) {

        // Call parent constructor
        super(title);

        // Remember reference to the sudoku MIDlet
        this.sudoku = sudoku;

        // Create commands
        this.saveCommand = new Command("Save settings", Command.OK, 1);
        this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        // Setup command listener
        this.setCommandListener(this);

        // Add the commands
        this.addCommand(saveCommand);
        this.addCommand(cancelCommand);

        // Create "Use full screen" option
        this.fullScreenGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        this.fullScreenGroup.append("Use full screen", null);

        // Create "Keep Backlight On" settings
        this.backlightGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        this.backlightGroup.append("Keep backlight on", null);

        // Append items to form
        if (this.sudoku.settings.midp2) {
            this.append(this.fullScreenGroup);
        }
        if (this.sudoku.settings.nokia) {
            this.append(this.backlightGroup);
        }

        // Load previous user selections
        this.loadSelections();
    }

    /**
    * Load selections from the game settings.
    */
    public final void loadSelections() {

        this.backlightGroup.setSelectedIndex(0, false);
        this.fullScreenGroup.setSelectedIndex(0, false);

        if (this.sudoku != null) {

            // Remember selection only if MIDlet reference was setup correctly: value is stored in the main game settings, because
            // we need to keep track of the user's selection even if he cancels this form (the settings, once set, allow to
            // actually disable the display of this form).
            if (this.sudoku.settings.manageLights) {
                this.backlightGroup.setSelectedIndex(0, true);
            }
            if (this.sudoku.settings.fullscreen) {
                this.fullScreenGroup.setSelectedIndex(0, true);
            }
        }
    }

    public final void commandAction(Command c, Displayable s) {
        // Save and continue
        if (c == this.saveCommand) {

            // Do nothing if no sudoku MIDlet was referenced
            if (this.sudoku == null) { return; }

            // Set selected values
            this.sudoku.settings.manageLights = this.backlightGroup.isSelected(0);
            this.sudoku.settings.fullscreen = this.fullScreenGroup.isSelected(0);

            // Save changes to persistence storage
            this.sudoku.settings.save();
        }

        // Cancel and continue
        else if (c == this.cancelCommand) {

            // Do nothing if no sudoku MIDlet was referenced
            if (this.sudoku == null) { return; }
        }

        // Ignore any other command
        else { return; }

        // Finally display game board
        this.sudoku.showGame();

    }

}
