/*
 * Shows a splash screen with the logo and version, checks the display's capabilities, and moves on
 * after 2.5 seconds. The first paint schedules a one-shot timer. When it fires, it shows
 * nextScreen, unless a paint found fewer than 256 colors or a size under 89 by 89. In that case it
 * shows a modal error alert that returns to this canvas and marks a quit, so the next paint
 * destroys the MIDlet.
 */
package unnamed;

import com.fenberel.mobile.sudoku.BaboonsSudoku;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas {
    public BaboonsSudoku midlet = null;
    public Displayable nextScreen = null;
    private Timer timer = null;
    public boolean supported = true;
    public String errorMessage = null;
    public boolean quitRequested = false;

    public SplashCanvas(BaboonsSudoku app) {
        midlet = app;
    }

    public final void paint(Graphics g) {
        // The timer sets this after the error alert, and since the alert returns to this canvas,
        // the repaint that follows ends the application here.
        if (quitRequested) {
            try {
                midlet.destroyApp(true);
            } catch (Exception e) {
            }
        }
        // Only the first paint creates the timer, and later paints, including the one after the
        // alert, do not schedule it again.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public final void run() {
                    // Cancelling the timer inside its only task ends its thread, while the timer
                    // field stays non-null.
                    timer.cancel();
                    if (!supported) {
                        Alert alert = new Alert("Error!", errorMessage, null, AlertType.ERROR);
                        alert.setTimeout(Alert.FOREVER);
                        midlet.showAlert(alert, SplashCanvas.this);
                        quitRequested = true;
                    } else if (nextScreen != null) {
                        midlet.show(nextScreen);
                    }
                }
            }, 2500L);
        }
        // check for at least 256 colors
        Display d = Display.getDisplay(midlet);
        // The checks run on every paint, and when both fail the size message overwrites the color
        // message.
        if (d.numColors() < 256) {
            supported = false;
            errorMessage = "At least 256 color display is required to run the application.";
        }

        // check for at least 89 x 89 size
        int w = getWidth();
        int h = getHeight();
        if (w < 89 || h < 89) {
            supported = false;
            errorMessage = "At least 89 x 89 size display is required to run the application.";
        }

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        if (Difficulty.logo != null) {
            // The logo is centered 7 pixels above the middle, and the version text ends 44 pixels
            // right of and below the middle. On an 89 by 89 canvas the middle is 44, so the text
            // sits at the bottom-right edge.
            g.drawImage(Difficulty.logo, (w / 2), (h / 2) - 7, Graphics.VCENTER | Graphics.HCENTER);
        }
        g.setColor(0x0925D0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("v2.3", (w / 2) + 44, (h / 2) + 44, Graphics.BASELINE | Graphics.RIGHT);
    }
}
