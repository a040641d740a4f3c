/*
 * Stand-in for a Nokia phone in MicroEmulator (stubs/org/microemu/device/default/nokia.xml names
 * it): the emulator's device, with the keypad's 2, 4, 6, 8 and 5 keys giving the UP, LEFT, RIGHT,
 * DOWN and FIRE game actions as on a Nokia handset, and the soft keys running their commands on a
 * full-screen canvas too (the menu, or the screen's own command), as a Nokia phone keeps them.
 */
package device;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.j2se.J2SEButton;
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

        public void buttonPressed(J2SEButton button, char keyChar) {
            Command cmd = button instanceof SoftButton ? ((SoftButton) button).getCommand() : null;
            MIDletAccess ma = MIDletBridge.getMIDletAccess();
            DisplayAccess da = ma == null ? null : ma.getDisplayAccess();
            if (cmd == null || da == null || !DeviceFactory.getDevice().getDeviceDisplay().isFullScreenMode()) {
                super.buttonPressed(button, keyChar);
            } else if (cmd.equals(CommandManager.CMD_MENU)) {
                CommandManager.getInstance().commandAction(cmd);
            } else {
                da.commandAction(cmd, da.getCurrent());
            }
        }
    };

    public InputMethod getInputMethod() {
        return keypad;
    }
}
