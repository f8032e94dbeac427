/*
 * Checked exception carrying only a message; connectSensor declares it, and close catches it.
 */
package cn.talvizo.psychology.mind.Exception;

public class InvalidSensorStateException extends Exception {

    public InvalidSensorStateException(String msg){
        super(msg);
    }
}
