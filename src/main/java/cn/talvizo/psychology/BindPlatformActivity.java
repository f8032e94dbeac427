/*
 * Lets the user see which platforms the device with the intent's serial number can be bound to,
 * and bind or unbind each one. A query request goes out on create and again whenever the hint text
 * is tapped. Each request shows a loading dialog; the reply arrives later as an Otto event on a
 * method marked @Subscribe, which dismisses the dialog. Taps on a row reach onBindClick through
 * the adapter's listener. Bind and unbind replies update the row's state, found by response.id,
 * and show a toast. With useMockData set, fake replies are posted on uiBus after 2 seconds and go
 * through the same handlers.
 */
package cn.talvizo.psychology;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.talvizo.psychology.adapter.UnbindAdapter;
import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.bean.ShowPlatform;
import cn.talvizo.psychology.network.request.BindingPlatformRequest;
import cn.talvizo.psychology.network.request.BindingPlatformResponse;
import cn.talvizo.psychology.network.request.BindingQueryRequest;
import cn.talvizo.psychology.network.request.BindingQueryResponse;
import cn.talvizo.psychology.network.request.UnbindDeviceRequest;
import cn.talvizo.psychology.network.request.UnbindDeviceResponse;
import cn.talvizo.psychology.utils.ToastUtils;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class BindPlatformActivity extends BaseActivity implements UnbindAdapter.OnBindListener {

    private UnbindAdapter adapter;
    /**
     * Replaced in onCreate by the intent extra, which is null if the extra is missing. It is read
     * only when building a bind request.
     */
    private String serialNumber = "";

    @InjectView(R.id.tvHint) TextView tvHint;
    @InjectView(R.id.rl_bind_platform) RecyclerView rlPlatform;
    Toolbar toolbar;
    /**
     * When true, the query, bind and unbind requests are replaced by delayed fake responses.
     */
    boolean useMockData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_platform);
        serialNumber = getIntent().getStringExtra("serial_number");
        adapter = new UnbindAdapter();
        rlPlatform.setAdapter(adapter);
        rlPlatform.setLayoutManager(new LinearLayoutManager(this));
        // The activity is the adapter's only callback target here; onDestroy clears it again.
        adapter.setBindListener(this);
        // Tapping the hint retries the query. The old hint is cleared first so an earlier error
        // message is not shown while loading.
        tvHint.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showLoadingDialog(false);
                tvHint.setText("");
                if (useMockData) {
                    queryAfterDelay();
                } else {
                    new BindingQueryRequest().requestPlatform();
                }
            }
        });

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.query_bind);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setBackgroundResource(R.color.main_color);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The phone that the main screen fetched after a login is kept; the placeholder stands in
        // only where none is known, as after a registration.
        if (TextUtils.isEmpty(TalvizoContext.getInstance().getUserPhone())) {
            TalvizoContext.getInstance().setUserPhone("13000000000");
        }
        // Dismissed in handleBindingQuery once a query response arrives.
        showLoadingDialog(false);

        if (useMockData) {
            queryAfterDelay();
        } else {
            new BindingQueryRequest().requestPlatform();
        }

    }

    @Override
    protected void onDestroy() {
        // Drops the adapter's reference back to this activity so row clicks after destruction
        // reach nobody.
        adapter.setBindListener(null);
        super.onDestroy();
    }

    @Subscribe
    public void handleBindingQuery(BindingQueryResponse response) {
        dismissLoadingDialog();
        // Success needs both HTTP-style code 200 and Result.SUCCESS. Any other reply is passed as
        // null, which shows the network-error hint.
        if (response.errorCode == 200 && response.result == cn.talvizo.psychology.network.BaseResponse.Result.SUCCESS) {
            showPlatforms(response.platforms);
        } else {
            showPlatforms(null);
        }
    }


    /**
     *
     * @param isBind true - 进行绑定，false - 解除绑定
     */
    @Override
    public final void onBindClick(boolean isBind, final ShowPlatform platform) {

        // Both branches send the platform id with the request and show the loading dialog. The
        // reply handler uses the returned id to find the row to update.
        if (isBind) {
            final int id = platform.id;
            showLoadingDialog(false);
            if (useMockData) {
                // The Handler is bound to the calling thread's looper, so the fake reply is posted
                // from that thread 2 seconds later.
                new Handler().postDelayed(new Runnable() { public void run() {
                    BindingPlatformResponse response = new BindingPlatformResponse();
                    response.result = cn.talvizo.psychology.network.BaseResponse.Result.SUCCESS;
                    response.errorCode = 200;
                    response.id = id;
                    uiBus.post(response);
                }}, 2000);
            } else {
                new BindingPlatformRequest(serialNumber, id).requestPlatform();
            }
        } else {
            final int id = platform.id;
            showLoadingDialog(false);
            if (useMockData) {
                new Handler().postDelayed(new Runnable() { public void run() {
                    UnbindDeviceResponse response = new UnbindDeviceResponse();
                    response.result = cn.talvizo.psychology.network.BaseResponse.Result.SUCCESS;
                    response.unbound = true;
                    response.errorCode = 200;
                    response.id = id;
                    uiBus.post(response);
                }}, 2000);

            } else {
                new UnbindDeviceRequest(id).requestPlatform();
            }
        }
    }

    /**
     * Three outcomes: null means the network-error hint, an empty list means the no-platform hint,
     * and both clear the list. Otherwise the rows are shown and the hint is blanked.
     */
    private void showPlatforms(List<ShowPlatform> platforms) {
        if (platforms == null) {
            tvHint.setText(R.string.bind_hint_network_error);
            adapter.setPlatforms(null);
        } else {
            if (platforms.size() == 0) {
                tvHint.setText(R.string.bind_hint_no_platform);
                adapter.setPlatforms(null);
            } else {
                adapter.setPlatforms(platforms);
                tvHint.setText("");
            }
        }
    }

    @Subscribe
    public void handleBindPlatformResponse(BindingPlatformResponse response) {
        dismissLoadingDialog();
        // A bind counts as done only when all three hold: code 200, Result.SUCCESS and the success
        // flag. Only then is the row flipped to bound. A toast reports either outcome.
        boolean result = response.errorCode == 200 && response.result == cn.talvizo.psychology.network.BaseResponse.Result.SUCCESS && response.success;
        if (result) {
            adapter.setBindState(response.id, true);
        }
        ToastUtils.showShortToast(this, result ? R.string.bind_device_result_ok : R.string.bind_device_result_fail);
    }

    @Subscribe
    public void handleUnBindDeviceResponse(UnbindDeviceResponse response) {
        dismissLoadingDialog();
        // Mirrors the bind check, with the unbound flag as the third condition. On success the row
        // is marked unbound.
        boolean result = response.errorCode == 200 && response.result == cn.talvizo.psychology.network.BaseResponse.Result.SUCCESS && response.unbound;
        if (result) {
            adapter.setBindState(response.id, false);
        }
        ToastUtils.showShortToast(this, result ? R.string.unbind_device_result_ok : R.string.unbind_device_result_fail);
    }


    /**
     * Builds two unbound fake platforms, ids 48 and 49, and posts them after 2 seconds so they
     * pass through handleBindingQuery like a real reply.
     */
    final void queryAfterDelay() {
        new Handler().postDelayed(new Runnable() { public void run() {
            BindingQueryResponse response = new BindingQueryResponse();
            ShowPlatform platform1 = new ShowPlatform();
            platform1.name = "AAA";
            platform1.id = 48;
            platform1.isBind = false;

            ShowPlatform platform2 = new ShowPlatform();
            platform2.name = "BBB";
            platform2.id = 49;
            platform2.isBind = false;

            List<ShowPlatform> platforms = new ArrayList<>();
            platforms.add(platform1);
            platforms.add(platform2);
            response.platforms = platforms;
            response.errorCode = 200;
            response.result = cn.talvizo.psychology.network.BaseResponse.Result.SUCCESS;
            uiBus.post(response);
        }}, 2000);
    }

}
