/*
 * success starts false, and only BindingPlatformRequest.parseData sets it true.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

/**
 * 用户绑定第三方平台的网络响应
 */
public class BindingPlatformResponse extends BaseResponse {
    public boolean success = false; // 是否成功
}
