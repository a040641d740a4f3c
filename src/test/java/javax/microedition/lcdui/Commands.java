package javax.microedition.lcdui;

/** Test helper: a screen's commands are package-private here. */
public final class Commands {

    /** The command on the screen with the given label, or null. */
    public static Command find(Displayable screen, String label) {
        for (Object command : screen.getCommands()) {
            if (((Command) command).getLabel().equals(label)) {
                return (Command) command;
            }
        }
        return null;
    }
}
