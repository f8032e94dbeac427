package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

/**
 * 获取短信验证码的网络响应
 */
public class GetSmsCodeResponse extends BaseResponse {
}
