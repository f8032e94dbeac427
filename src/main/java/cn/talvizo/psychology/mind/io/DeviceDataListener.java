/*
 * Callback for received bytes: the listener gets the range buf[start, start+len) and returns an
 * int result.
 */
package cn.talvizo.psychology.mind.io;

public interface DeviceDataListener {

    int onDataReceived(byte[] buf,int start, int len);

}
