/*
 * Checked exception that only carries the message given to it.
 */
package cn.talvizo.psychology.mind.Exception;

public class EngineMusicException extends Exception {

    public EngineMusicException(String msg){
        super(msg);
    }
}
