/*
 * Plain data for one available update, as filled from a server version reply.
 */
package cn.talvizo.psychology.update;

public class UpdateEvent {

    public String url;
    public int force;
    public String info;
    public int version;
    public String fileName;
}
