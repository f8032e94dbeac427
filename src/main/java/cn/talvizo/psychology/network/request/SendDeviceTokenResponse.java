/*
 * Has no fields of its own; the result is read from the inherited base response.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

public class SendDeviceTokenResponse extends BaseResponse
{

}
