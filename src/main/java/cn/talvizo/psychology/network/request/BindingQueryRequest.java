/*
 * Fetches every third-party platform together with the user's binding state. It POSTs the user's
 * phone from TalvizoContext to searchByBinding with the SDK token in the URL. parseData then turns
 * each queryResult entry into a ShowPlatform and stores the list in the response.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.bean.ShowPlatform;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询所有第三方平台的网络请求
 */
public class BindingQueryRequest extends BaseRequest<BindingQueryResponse> {

    /**
     * 查询所有第三方平台的网络请求
     */
    public BindingQueryRequest() {
    }

    @Override
    protected void parseData(JSONObject jo) throws JSONException {
        // Unless code is 200, platforms is never assigned, rather than being set to an empty list.
        if (code != HttpURLConnection.HTTP_OK)
            return;
        JSONObject data = jo.getJSONObject("data");
        if (data != null) {
            List<ShowPlatform> list = new ArrayList<>();
            JSONArray array = data.getJSONArray("queryResult");
            int num = array.length();
            for (int i = 0; i < num; i++) {
                // The cast assumes every array entry is an object, so any other kind of element
                // throws out of parseData.
                JSONObject item = (JSONObject) array.get(i);
                ShowPlatform p = new ShowPlatform();
                p.name = item.getString("instName");
                try {
                    // getString returns instId as text whether it arrived as a number or a string,
                    // and a value that does not parse as an integer, such as "abc", becomes id -1
                    // instead of failing the whole list.
                    p.id = Integer.parseInt(item.getString("instId"));
                } catch (Exception e) {
                    p.id = -1;
                }
                // Only the exact text Y counts as bound, so y, N or any other value gives false.
                p.isBind = "Y".equals(item.getString("isBind"));
                list.add(p);
            }
            response.platforms = list;

        }
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl() {
        return Constants.platformHost + "/sdk/1.0/api/user/searchByBinding?token=" + TalvizoContext.getInstance().getSdkToken();
    }

    @Override
    public Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put("userPhone", TalvizoContext.getInstance().getUserPhone());
        return map;
    }

}
