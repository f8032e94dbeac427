/*
 * Marker interface with no members, implemented by BaseRequest.
 */
package cn.talvizo.psychology.network;

public interface IVolleyWorker {

}
