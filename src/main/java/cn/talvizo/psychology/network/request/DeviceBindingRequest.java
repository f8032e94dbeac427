/*
 * Binds a device serial number to the current user. It POSTs a JSON body holding user_id from
 * TalvizoContext and serial_num to Constants.activationUrl. parseData reads nothing, so this class
 * never fills the DeviceBindingResponse fields.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户绑定设备的网络请求
 */
public class DeviceBindingRequest extends BaseRequest<DeviceBindingResponse> {
    public String serialNum;

    /**
     * 用户绑定设备的网络请求
     * @param serialNum serialNum
     */
    public DeviceBindingRequest(String serialNum) {
        this.serialNum = serialNum;
    }
    @Override
    protected void parseData(JSONObject jo) {

    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl() {
        return Constants.activationUrl;
    }

    @Override
    public String getPostBody() {
        JSONObject jo = new JSONObject();
        // A JSONException is only printed, so the body may lack any key that would have been added
        // after the failure.
        try {
            jo.put("user_id", TalvizoContext.getInstance().getUserId());
            jo.put("serial_num", serialNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
