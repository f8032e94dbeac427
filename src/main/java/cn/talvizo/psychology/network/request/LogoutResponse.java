/*
 * Has no fields of its own; the inherited base fields carry the logout result.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

public class LogoutResponse extends BaseResponse
{

}
