/*
 * Callback contract that reports Bluetooth GATT events to a listener: device status changes with
 * an id, service discovery, and characteristic reads and value changes.
 */
package cn.talvizo.psychology.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface BleWrapperUiCallbacks {

    public void onDeviceStatusChanged(int id, int status);

    public void onServicesDiscovered(BluetoothGatt gatt, int status);

    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);

    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);


    /**
     * Every method ignores its arguments, so this can be held in place of a real listener and
     * called without null checks.
     */
    public static class NULL implements BleWrapperUiCallbacks {
        public void onDeviceStatusChanged(int id, int status) {
        }

        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        }

        public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        }

        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        }
    }
}
