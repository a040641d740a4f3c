/*
 * Stand-in for a Nokia phone in MicroEmulator (stubs/org/microemu/device/default/nokia.xml names
 * it): the emulator's device, with the keypad's 2, 4, 6, 8 and 5 keys giving the UP, LEFT, RIGHT,
 * DOWN and FIRE game actions as on a Nokia handset.
 */
package device;

import javax.microedition.lcdui.Canvas;

import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

public class NokiaDevice extends J2SEDevice {

    private final InputMethod keypad = new J2SEInputMethod() {
        public int getGameAction(int keyCode) {
            switch (keyCode) {
            case '2': return Canvas.UP;
            case '4': return Canvas.LEFT;
            case '6': return Canvas.RIGHT;
            case '8': return Canvas.DOWN;
            case '5': return Canvas.FIRE;
            default: return super.getGameAction(keyCode);
            }
        }
    };

    public InputMethod getInputMethod() {
        return keypad;
    }
}
