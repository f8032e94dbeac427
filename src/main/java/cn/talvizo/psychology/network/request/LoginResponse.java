/*
 * Holds what a login reply carries about the user and the session, on top of the fields inherited
 * from BaseResponse.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

/**
 * 登录的网络响应
 */
public class LoginResponse extends BaseResponse
{
    public String username;
    public String name;
    public String sessionId;
    public String userId;
    public String image;
    public String password;
    public String serialNum;
    public boolean isVip;
    public int age;
    public String gender;
}
