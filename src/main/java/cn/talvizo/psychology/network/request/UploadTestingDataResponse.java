/*
 * Holds the data string that parseData reads from the upload reply.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseResponse;

public class UploadTestingDataResponse extends BaseResponse {
    public String data = "";
}
