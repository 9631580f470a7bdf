/*
 * Stand-in for the Nokia UI API's DeviceControl: the backlight is a device, so this only keeps
 * the level last set.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    static int lightLevel;

    public static void setLights(int num, int level) {
        lightLevel = level;
    }
}
