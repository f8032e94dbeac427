/*
 * Both lists come from GetVideoListRequest and stay unassigned unless its reply code was 200.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.bean.Video;
import cn.talvizo.psychology.network.BaseResponse;

import java.util.List;

/**
 * 获取视频列表
 */
public class GetVideoListResponse extends BaseResponse {
    public List<Video> plays;
    public List<Video> trailers;
}
