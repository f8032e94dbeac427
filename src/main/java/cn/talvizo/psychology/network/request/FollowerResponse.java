/*
 * Holds the FollowerInfo entries parsed by FollowerRequest; it is left unassigned when the reply
 * code is not 200.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.bean.FollowerInfo;
import cn.talvizo.psychology.network.BaseResponse;

import java.util.List;

/**
 * 查询关注列表的网络响应
 */
public class FollowerResponse extends BaseResponse {
    public List<FollowerInfo> followers; // 所有关注者的信息
}
