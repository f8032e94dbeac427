/*
 * Screen holding an upload button and an Otto subscriber that handles UploadTestingDataResponse
 * events by closing the loading dialog and reporting failures.
 */
package cn.talvizo.psychology;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.network.request.UploadTestingDataResponse;
import cn.talvizo.psychology.utils.ToastUtils;

import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class TestUploadDataActivity extends BaseActivity {

    @InjectView(R.id.upload)
    Button upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_upload_data);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Otto calls this for each posted UploadTestingDataResponse; the loading dialog is closed
     * whether the upload succeeded or not.
     */
    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
        dismissLoadingDialog();
        // Only a code other than 200 shows a toast with the server's message; a success shows
        // nothing.
        if (response.errorCode != 200) {
            ToastUtils.showShortToast(this, response.errorMessage);
        }
    }
}
