// Stand-in for Nokia UI API's com.nokia.mid.ui.DeviceControl (only setLights).
package com.nokia.mid.ui;

public final class DeviceControl {

    private DeviceControl() {
    }

    /** The emulated phone has no backlight, so there is nothing to switch. */
    public static void setLights(int num, int level) {
    }
}
