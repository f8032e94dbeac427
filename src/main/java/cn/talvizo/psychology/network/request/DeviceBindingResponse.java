/*
 * Response type for DeviceBindingRequest, declaring a success flag and a message.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

/**
 * 用户绑定设备的网络响应
 */
public class DeviceBindingResponse extends BaseResponse {
    public boolean success;
    public String message;
}
