/*
 * Holds the playback URL and numeric library id that PlayVideoRequest parses from the reply.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

public class PlayVideoResponse extends BaseResponse
{
    public String url;

    public int libId;
}
