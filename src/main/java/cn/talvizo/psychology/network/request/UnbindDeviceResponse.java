/*
 * UnbindDeviceRequest sets unbound to true only when the unbind call returns HTTP_OK; otherwise it
 * stays false.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

public class UnbindDeviceResponse extends BaseResponse
{
    public boolean unbound = false;
}
