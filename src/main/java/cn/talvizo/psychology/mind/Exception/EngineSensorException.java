/*
 * Checked exception carrying only a message; getSerialNumber and connectSensor declare it.
 */
package cn.talvizo.psychology.mind.Exception;

public class EngineSensorException extends Exception {

    public EngineSensorException(String msg){
        super(msg);
    }
}
