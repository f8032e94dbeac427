/*
 * Plain holder pairing a name with a selection flag that starts false.
 */
package cn.talvizo.psychology.bean;

public class EnvironmentData {

    public String name;
    public boolean isSelected = false;

}
