/*
 * Holds what AuthRequest.parseData extracts: token, authResult and the parsed expireTime.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

/**
 * 获取授权码的网络响应
 */
public class AuthResponse extends BaseResponse {
    public String token; // 授权码
    public int authResult; // 鉴权结果
    public long expireTime; // 过期时间
}
