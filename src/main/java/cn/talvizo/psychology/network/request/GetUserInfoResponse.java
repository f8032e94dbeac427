/*
 * Profile fields copied by GetUserInfoRequest; email is empty rather than the text "null" when the
 * server has none.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

/**
 * 获取用户信息的网络响应
 */
public class GetUserInfoResponse extends BaseResponse {
    public String name;
    public String gender;
    public String birthday;
    public String phoneNum;
    public String email;

}
