/*
 * Carries the records parseData builds; results is filled only for errorCode 200.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.network.BaseResponse;

import java.util.ArrayList;

public class PlatformHistoryDataResponse extends BaseResponse
{
    public ArrayList<TrainingResult> results;
}
