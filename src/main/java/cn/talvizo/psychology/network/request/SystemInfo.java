/*
 * Declares no members and holds no data.
 */
package cn.talvizo.psychology.network.request;

public class SystemInfo
{
}
