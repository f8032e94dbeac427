/*
 * Holds the states of the sensor search as an enum.
 */
package cn.talvizo.psychology.event.bt;

/**
 * The search for the sensor, as UartService posts it on the UI bus.
 */
public class BTDeviceState {

    public enum STATE {
        DEVICE_NOT_FOUND, DEVICE_SEARCHING, DEVICE_STATE_ERROR, FIND_OTHER_DEVICE
    }
}
