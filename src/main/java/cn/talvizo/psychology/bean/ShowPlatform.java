/*
 * Plain holder of a name, an integer id and a bound flag.
 */
package cn.talvizo.psychology.bean;

public class ShowPlatform {
    public String name;
    public int id;
    public boolean isBind;

}
