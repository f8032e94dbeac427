/*
 * Checked exception that holds nothing beyond the message passed to its constructor.
 */
package cn.talvizo.psychology.mind.Exception;

public class ResourceNotFoundException extends Exception {

    public ResourceNotFoundException(String msg){
        super(msg);
    }
}
