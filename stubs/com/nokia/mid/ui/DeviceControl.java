/*
 * Stand-in for a Nokia phone's own DeviceControl API, which no registry serves. It drives no
 * lights: it reports each call on standard output.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
        System.out.println("DeviceControl.setLights: light " + num + ", level " + level);
    }
}
