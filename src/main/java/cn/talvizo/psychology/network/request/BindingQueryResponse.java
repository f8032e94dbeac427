/*
 * Carries the ShowPlatform list built by BindingQueryRequest; it is unassigned when the reply code
 * was not 200.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.bean.ShowPlatform;
import cn.talvizo.psychology.network.BaseResponse;

import java.util.List;

/**
 * 查询所有第三方平台的网络响应
 */
public class BindingQueryResponse extends BaseResponse {
    public List<ShowPlatform> platforms;
}
