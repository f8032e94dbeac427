package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

/**
 * 修改用户信息的网络响应
 */
public class EditUserResponse extends BaseResponse {
}
