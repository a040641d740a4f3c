package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The four puzzle levels and the logo that the splash and About screens draw.
 */
public final class Difficulty {

    // Logo image, loaded by the MIDlet at start.
    public static Image logo = null;

    // Level names, for levels 1 to 4.
    private static final String[] NAMES = { "Easy", "Medium", "Hard", "Expert" };

    // Return the name of the given level.
    public static String getName(int level) {
        return NAMES[level - 1];
    }

}
