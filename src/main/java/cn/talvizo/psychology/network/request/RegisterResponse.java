/*
 * Holds the username echoed by the server and the password the client submitted.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

public class RegisterResponse extends BaseResponse
{
    public String username;
    public String password;
}
